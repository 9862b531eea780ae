/*
 * Shows the recharge screen in one of two layouts, chosen from the "status" field of the
 * "userjson" string passed in the intent. When status is "2", it also fetches user info over HTTP
 * POST with the application's shared cookie store. It stores the "kyye" value in cashMoney and
 * signals the handler, which writes it into the balance view. Each button opens a different
 * activity, and the second passes along the uid parsed from the same JSON.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements
        View.OnClickListener {
    private final String mPageName = "RechargeActivity";

    private String tname, withdraw_owncard, withdraw_bank, status,UserJson;
    private double cashMoney;
    private JSONObject jsonObject;
    private Button rechargeButton;
    private Button rechargeButton2;

    private LinearLayout layoutRechargeInclude_1, layoutRechargeInclude_2;
    private TextView balance, owncard, bank;
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
    }

    private void initViews() {
        initTopBarForLeft(getString(R.string.title_recharge));

        rechargeButton = (Button) findViewById(R.id.rechargeButton);
        rechargeButton.setOnClickListener(this);

        rechargeButton2 = (Button) findViewById(R.id.rechargeButton2);
        rechargeButton2.setOnClickListener(this);

        layoutRechargeInclude_1 = (LinearLayout) findViewById(R.id.layoutRechargeInclude_1);
        layoutRechargeInclude_2 = (LinearLayout) findViewById(R.id.layoutRechargeInclude_2);

        balance = (TextView) findViewById(R.id.Recharge_AccountInfo_Balance);
        owncard = (TextView) findViewById(R.id.Recharge_AccountInfo_owncard);
        bank = (TextView) findViewById(R.id.Recharge_AccountInfo_bank);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName); //统计页面

        // The intent extras are re-read on every resume, so the layout choice and the balance
        // request are repeated each time the screen returns to the foreground.
        UserJson = (String) getIntent().getExtras().get("userjson");
        Log.e("INFO", "安全验证数据： " + UserJson);
        if (UserJson != null) {
            try {
                jsonObject = new JSONObject(UserJson);
                status = jsonObject.optString("status");
                // optString returns an empty string for missing keys, so a JSON without "status"
                // takes the else branch rather than failing.
                uid = jsonObject.optString("uid");

                if (status.equals("2")) {

                    getVipData();

                    // 有“充值账户”
                    layoutRechargeInclude_1.setVisibility(View.GONE);
                    layoutRechargeInclude_2.setVisibility(View.VISIBLE);

                } else {
                    // 没有“充值账户”
                    layoutRechargeInclude_2.setVisibility(View.GONE);
                    layoutRechargeInclude_1.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * what 1 is sent only after cashMoney has been set, so the text always reflects the latest
     * parsed value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                balance.setText(String.valueOf(cashMoney) + getResources().getString(R.string.RMB));
            }
        }
    };

    private void getVipData() {
        http();
    }

    private void http() {
        String url = "https://www.lending.example/Mobile/Member/userinfo";
        HttpUtils utl = new HttpUtils();
        // The application's cookie store is attached when it exists, so the POST carries the same
        // session as other requests. Without it, the request is sent with no stored cookies.
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
        }

        utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure only a toast is shown, and the balance view keeps whatever it showed
                // before.
                Toast.makeText(RechargeActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                Log.e("INFO", "充值  " + json);
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getJSONObject throws if "data" is missing or not an object. The outer
                        // catch only prints it, and the balance is not updated.
                        final JSONObject jsonTeller = jsonObject.getJSONObject("data");
                        if (!jsonTeller.equals(" ")) {
                            try {
                                // kyye is read as a double and then formatted with String.valueOf.
                                // For example, 12.5 becomes "12.5" followed by the RMB string
                                // resource.
                                cashMoney = jsonTeller.getDouble("kyye");
                                handler.sendEmptyMessage(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });

    }

    @Override
    public void onClick(View arg0) {
        // Buttons are told apart by view id. Any other id falls to default and does nothing.
        switch (arg0.getId()) {
            // 点击充值的跳转界面
            case R.id.rechargeButton:

                Intent intent = new Intent(this, InformationActivity.class);
                startActivity(intent);
                break;
            case R.id.rechargeButton2:
                Intent intent02 = new Intent(this, RechargeMoneyActivity.class);
                // uid is the value parsed in onResume. It remains an empty string if "userjson"
                // was null or failed to parse.
                intent02.putExtra("uid", uid);
                startActivity(intent02);
                break;
            default:

                break;
        }
    }
}
