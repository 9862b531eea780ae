/*
 * Displays four cumulative totals that arrive as double extras, each formatted to two decimals
 * with the currency suffix. The values are read from the intent and rendered again on each resume,
 * and page views are reported to Umeng analytics.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;

import java.text.DecimalFormat;

public class WithdrawRecordActivity extends BaseActivity {

	// umeng 统计功能
	private final String mPageName = "WithdrawRecordActivity";

	private TextView tv_selfInvestment;
	private TextView tv_self_recycling;
	private TextView tv_self_withdrawal;
	private TextView tv_self_Recharge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_record);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft("我的累计");
		
		tv_selfInvestment = (TextView) findViewById(R.id.tv_self_cumulative_investment);
		tv_self_recycling = (TextView) findViewById(R.id.tv_self_recycling);
		tv_self_withdrawal = (TextView) findViewById(R.id.tv_self_withdrawal);
		tv_self_Recharge = (TextView) findViewById(R.id.tv_self_Recharge);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面统计 Umeng
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
		
		// A missing extra falls back to 0 and is shown as "0.00".
		double ljtz = getIntent().getDoubleExtra("ljtz", 0);
		double ljhs = getIntent().getDoubleExtra("ljhs", 0);
		double ljtx = getIntent().getDoubleExtra("ljtx", 0);
		double ljcz = getIntent().getDoubleExtra("ljcz", 0);
		
		// The "0.00" pattern always gives two decimals and at least one integer digit; for
		// example, 1234.5 becomes "1234.50" and 12.345678 becomes "12.35".
		DecimalFormat df = new DecimalFormat("0.00");
		tv_selfInvestment.setText(df.format(ljtz) + getString(R.string.RMB));
		tv_self_recycling.setText(df.format(ljhs) + getString(R.string.RMB));
		tv_self_withdrawal.setText(df.format(ljtx) + getString(R.string.RMB));
		tv_self_Recharge.setText(df.format(ljcz) + getString(R.string.RMB));
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计 Umeng
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

}
