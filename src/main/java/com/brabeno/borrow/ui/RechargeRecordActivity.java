/*
 * Shows three money figures passed in as double extras, each formatted to two decimals with a
 * currency suffix. Views are bound once in onCreate. onResume refills them from the launching
 * intent each time the screen comes to the front, alongside Umeng page timing.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;

import java.text.DecimalFormat;

public class RechargeRecordActivity extends BaseActivity {
    private TextView tv_earn_interest;//赚取利息
    private TextView tv_has_statisticalAarn;
    private TextView management;//管理费用
    private final String mPageName = "RechargeRecordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_record);
        initViews();
    }

    private void initViews() {
        initTopBarForLeft("理财统计");
        tv_earn_interest = (TextView) findViewById(R.id.tv_earn_interest);
        tv_has_statisticalAarn = (TextView) findViewById(R.id.tv_has_statisticalAarn);
        management = (TextView) findViewById(R.id.tv_has_statistical_management);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
        MobclickAgent.onPageStart(mPageName); //统计页面
        Intent intent = getIntent();
        // Missing extras default to 0.0, which displays as "0.00" plus the currency text.
        double yhgl = intent.getDoubleExtra("yhgl", 0.0);
        double jzsy = intent.getDoubleExtra("jzsy", 0.0);
        double imf = intent.getDoubleExtra("imf", 0.0);
        // The "0.00" pattern keeps a leading zero and exactly two decimals, e.g. 1234.5 becomes
        // "1234.50" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        // jzsy fills the earned-interest view, imf the second statistic view, and yhgl the
        // management-fee view.
        tv_earn_interest.setText(df.format(jzsy) + getString(R.string.RMB));
        tv_has_statisticalAarn.setText((df.format(imf)) + getString(R.string.RMB));
        management.setText(df.format(yhgl) + getString(R.string.RMB));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }


}
