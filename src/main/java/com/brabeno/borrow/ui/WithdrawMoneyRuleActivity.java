/*
 * Shows the withdrawal rules as a static layout under the withdrawal title, and reports page start
 * and end to Umeng analytics on resume and pause.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;

public class WithdrawMoneyRuleActivity extends BaseActivity {

	// umeng 统计功能
	private final String mPageName = "WithdrawMoneyRuleActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_money_rule);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft(getString(R.string.title_withdraw));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面统计 Umeng
		MobclickAgent.onResume(this);
		// The page name passed here is the same one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计 Umeng
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}
}
