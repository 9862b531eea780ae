/*
 * Displays four numbers passed in as double extras of the starting intent. Three are shown as
 * money with two decimals and the fourth as a count with a unit. onResume fills the views every
 * time it runs.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;

import java.text.DecimalFormat;

/**
 * 我的待收
 */
public class UserAssetsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_assets);
		initViews();
	}

	/**
	 * 初始化控件信息
	 */
	private void initViews() {
		initTopBarForLeft("我的待收");

		sum = (TextView) findViewById(R.id.tv_self_receive_sum);
		principal = (TextView) findViewById(R.id.tv_self_receive_principal);
		interest = (TextView) findViewById(R.id.tv_self_receive_interest);
		count = (TextView) findViewById(R.id.tv_self_receive_count);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
		// A missing extra defaults to 0, which shows as 0.00.
		double dsa = getIntent().getDoubleExtra("dsa", 0);
		double dsbj = getIntent().getDoubleExtra("dsbj", 0);
		double dsjly = getIntent().getDoubleExtra("dsjly", 0);
		double dzbs = getIntent().getDoubleExtra("dzbs", 0);

		// The pattern always gives two decimals, and rounding is HALF_EVEN. For example, 1234.5
		// becomes 1234.50 and 0.125 becomes 0.12.
		DecimalFormat df = new DecimalFormat("0.00");
		sum.setText(df.format(dsa) + getString(R.string.RMB));
		principal.setText(df.format(dsbj) + getString(R.string.RMB));
		interest.setText(df.format(dsjly) + getString(R.string.RMB));
		// The count is concatenated without formatting, so a value of 3 shows as 3.0 before the
		// unit.
		count.setText(dzbs + getString(R.string.unit_order));

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	private final String mPageName = "UserAssetsActivity";

	private TextView sum;

	private TextView principal;

	private TextView interest;

	private TextView count;

}
