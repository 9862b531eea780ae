/*
 * Settings screen with two rows: one opens SystemSettingsActivity, the other signs out. Signing
 * out undoes what LoginActivity set up. It removes the saved credentials, clears the sign-in flag
 * and current user, and empties the shared cookie store so later requests carry no session. If
 * HomeActivity is underneath, its onResume then leaves the last tab.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private final String mPageName = "SettingActivity";

	private View layoutMessageAlert;
	private View layoutFinsh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initTopBarForLeft(getString(R.string.title_setting));
		layoutMessageAlert = findViewById(R.id.layoutMessageAlert);
		layoutMessageAlert.setOnClickListener(this);
		layoutFinsh = findViewById(R.id.layoutFinsh);
		layoutFinsh.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View v) {
		if (v == layoutMessageAlert) {
			startActivity(new Intent(this, SystemSettingsActivity.class));
		} else if (v == layoutFinsh) {
			// 退出登录
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.remove(Constants.USER_NAME).remove(Constants.USER_PASS).commit();
			// All three are cleared before finish, so the screen that resumes next already sees
			// the signed-out state.
			BorrowApplication.getInstance().setSignIn(false);
			BorrowApplication.getInstance().setCurrentUser(null);
			BorrowApplication.getInstance().getCookieStore().removeAll();
			finish();
		}
	}
}
