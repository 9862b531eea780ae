/*
 * Signs the user in. A background thread posts the trimmed account and password as a form through
 * HttpUtil, which sends and keeps session cookies in the application's store. A non-null answer
 * goes to SwitchResult on the UI thread. On success it fills a User, marks the app signed in,
 * starts NotificationUtil for the account, saves the credentials under the Constants keys and
 * closes; on failure it shows the server's errmsg. A register button is added to the header, and a
 * result code of 1002 from it fills in the new account and password.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.User;
import com.brabeno.borrow.utils.HttpUtil;
import com.brabeno.borrow.utils.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private final String mPageName = "LoginActivity";

	private EditText mUserName;
	private EditText mPassword;
	private Button mLogin;
	private TextView mResetPass;
	private View mRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft(getString(R.string.title_login));
		ViewGroup right = (ViewGroup) findViewById(R.id.header_layout_rightview_container);
		// Inflated against the container for its layout params but not attached, so the addView
		// below adds it exactly once.
		mRegister = getLayoutInflater().inflate(R.layout.common_header_rightbutton, right, false);
		right.addView(mRegister);
		right.setVisibility(View.VISIBLE);
		mRegister.setOnClickListener(this);
		mUserName = (EditText) findViewById(R.id.et_username);
		mPassword = (EditText) findViewById(R.id.et_password);
		mLogin = (Button) findViewById(R.id.btn_login);
		mLogin.setOnClickListener(this);
		mResetPass = (TextView) findViewById(R.id.resetPassWrod);
		mResetPass.setOnClickListener(this);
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
		// Compares view references; mRegister is the inflated header button, not a view found by
		// id.
		if (v == mLogin) {
			login(mUserName.getText().toString().trim(), mPassword.getText().toString().trim());
		} else if (v == mResetPass) {
			startActivity(new Intent(this, PasswordResetActivity.class));
		} else if (v == mRegister) {
			// 1002 is the request code here, but onActivityResult checks the result code for the
			// same number, so RegisterActivity must return 1002 for the fields to be filled.
			startActivityForResult(new Intent(this, RegisterActivity.class), 1002);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功后填入账号密码
		if (resultCode == 1002) {
			mUserName.setText(data.getStringExtra("mName"));
			mPassword.setText(data.getStringExtra("mPWD"));
		}
	}

	private void login(final String user, final String pass) {
		// Network I/O cannot run on the main thread, so the request runs on a new thread and only
		// the answer crosses back.
		new Thread() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("account", user);
				map.put("password", pass);

				String json = HttpUtil.post("https://www.lending-app.example/Mobile/User/dologin",
						map);
				Log.e("INFO", "登录 " + json);
				// HttpUtil returns null after any caught failure; only a real body is passed on to
				// the UI thread.
				if (json != null) {
					LoginActivity.this.runOnUiThread(new SwitchResult(json, user, pass));
				}
			};
		}.start();
	}

	/**
	 * Carries the answer and the credentials to the UI thread. The credentials are the values
	 * captured at tap time, not re-read from the fields, so edits made during the request don't
	 * change what is saved.
	 */
	private class SwitchResult implements Runnable {
		private String mJson;
		private String mUser;
		private String mPass;
		public SwitchResult(String json, String user, String pass) {
			mJson = json;
			mUser = user;
			mPass = pass;
		}
		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				boolean state = jsonObject.getBoolean("success");
				if (state) {
					JSONObject jsonUser = jsonObject.getJSONObject("info");
					User user = new User();
					// Fills the User from these answer keys as written: uid, fund, frzbal and
					// avlbal. getDouble accepts a number or a numeric string.
					user.setAvatar(jsonUser.getString("uid"));
					user.setIntegral(jsonUser.getDouble("fund"));
					user.setNickname(jsonUser.getDouble("frzbal"));
					user.setUsername(jsonUser.getDouble("avlbal"));
					// The current user and the sign-in flag are set before finish, so
					// HomeActivity's onResume sees the signed-in state.
					BorrowApplication.getInstance().setCurrentUser(user);
					BorrowApplication.getInstance().setSignIn(true);
					new NotificationUtil(LoginActivity.this, mUser).start();
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					// commit writes synchronously; SettingActivity removes these same keys at
					// sign-out.
					sp.edit().putString(Constants.USER_NAME, mUser)
							.putString(Constants.USER_PASS, mPass).commit();
					Toast.makeText(LoginActivity.this, getString(R.string.login_succeed), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(LoginActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Reached when the answer is not JSON or lacks a required key; the user then sees
				// a generic error.
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "内部错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
