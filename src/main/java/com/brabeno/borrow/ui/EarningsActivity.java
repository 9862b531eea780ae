/*
 * Shows two reward totals that arrive as double extras on the launching intent. Each onResume
 * formats both to two decimals, adds the currency string from resources, and writes them into the
 * text views bound in initViews. It also reports the page to the analytics agent.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的奖励Activity 类
 */
public class EarningsActivity extends BaseActivity {

    /**
     * Page name used by both onPageStart and onPageEnd, so the analytics page events match.
     */
    private final String mPageName = "EarningsActivity";
    private TextView earning_mytj;
    private TextView earning_mydtj;

    private TextView mTotalmoney, mTopup, mGetCash, mTnvest, mFine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        initViews();
    }

    private void initViews() {
        initTopBarForLeft("我的奖励");
        earning_mytj = (TextView) findViewById(R.id.earning_mytj);
        earning_mydtj = (TextView) findViewById(R.id.earning_mydtj);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName);
        // A missing extra defaults to 0.0 and is shown as "0.00" with the currency text. The same
        // intent is read on every resume, so the values only change if a new intent is supplied.
        double mytj = getIntent().getDoubleExtra("mytj", 0.0);
        double mydtj = getIntent().getDoubleExtra("mydtj", 0.0);
        // The pattern "0.00" always prints two decimals and at least one integer digit, so 3
        // prints as "3.00" and 0.5 as "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        earning_mytj.setText(df.format(mytj) + getString(R.string.RMB));
        earning_mydtj.setText(df.format(mydtj) + getString(R.string.RMB));
    }

    /**
     * Ends the analytics page and session that onResume started.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    private void getData() {
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("username", BorrowApplication.getInstance().getCurrentUser().getUsername());
                String json = HttpUtil.postRequest("https://203.0.113.76/dcs/app/getInvestInterest.do", map);
                if (json != null) {
                    runOnUiThread(new RefashUI(json));
                }
            }
        }.start();

    }

    private class RefashUI implements Runnable {

        private String mJson;

        public RefashUI(String json) {
            mJson = json;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(mJson);
                double totalmoney = jsonObject.getDouble("totalmoney");
                double topup = jsonObject.getDouble("topup");
                double getCash = jsonObject.getDouble("getCash");
                double invest = jsonObject.getDouble("invest");
                double fine = jsonObject.getDouble("fine");

                DecimalFormat df = new DecimalFormat("0.00");

                mTotalmoney.setText(df.format(totalmoney) + getString(R.string.RMB));
                mTopup.setText(df.format(topup) + getString(R.string.RMB));
                mGetCash.setText(df.format(getCash) + getString(R.string.RMB));
                mTnvest.setText(df.format(invest) + getString(R.string.RMB));
                mFine.setText(df.format(fine) + getString(R.string.RMB));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
