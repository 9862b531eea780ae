/*
 * Shows one claim's details: onCreate inflates the layout, then initView finds six text views and
 * fills each from a string extra of the launching intent. Resume and pause report the page to the
 * analytics agent.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;

/**
 * 债权Activity 类
 */
public class ClaimsActivity extends BaseActivity {

    /**
     * Page name given to the analytics agent; onPageStart and onPageEnd must use the same name so
     * each visit is paired.
     */
    private final String mPageName = "ClaimsActivity";
    // 本金
    private TextView claims;
    // 剩余本金
    private TextView shengyubenjin;
    // 剩余期限
    private TextView shengyuqixian;
    // 转让价格
    private TextView zhuanrangjiage;
    // 收益率
    private TextView rate;
    // 标题
    private TextView biaoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claims);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTopBarForLeft(getString(R.string.title_claims));
        claims = (TextView) findViewById(R.id.claims_person);// 本金
        shengyubenjin = (TextView) findViewById(R.id.claims_shengyu);// 剩余本金
        shengyuqixian = (TextView) findViewById(R.id.claims_shengyuqixian);// 剩余期限
        zhuanrangjiage = (TextView) findViewById(R.id.claims_zhuanrangjiage);// 转让价格
        rate = (TextView) findViewById(R.id.claims_rate);// 收益率
        biaoti = (TextView) findViewById(R.id.claims_biaoti);// 标题
        // getStringExtra returns null for any missing key, and the matching view then shows no
        // text.
        Intent intent = getIntent();
        biaoti.setText(intent.getStringExtra("title"));
        claims.setText(intent.getStringExtra("claims"));
        shengyubenjin.setText(intent.getStringExtra("shengyu"));
        shengyuqixian.setText(intent.getStringExtra("shengyuqixian"));
        zhuanrangjiage.setText(intent.getStringExtra("zhuanrangjiage"));
        rate.setText(intent.getStringExtra("rate"));
    }

    /**
     * Each onResume is paired with the analytics calls in onPause.
     */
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

}
