/*
 * Takes a recharge amount, posts it to the server to create a payment order, and hands the
 * returned order id to the Baofoo SDK payment screen. A click shows a non-cancelable dialog and
 * starts an xUtils POST. Its callbacks end the wait in one of three ways: a network failure
 * dismisses the dialog, a body is parsed on the UI thread by UiOrderNo, and a null body sends
 * message 11 to the handler. UiOrderNo either launches BaofooPayActivity for a result or opens the
 * authorization page when the server says the account is not authorized. onActivityResult turns
 * the SDK's result code into a message shown in a new dialog.
 */
package com.brabeno.borrow.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baofoo.sdk.BaofooPayActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;

import org.json.JSONObject;

public class RechargeMoneyActivity extends BaseActivity implements View.OnClickListener {
    private EditText money;
    /**
     * Wait dialog created in onClick; whichever path the request ends on (onFailure, UiOrderNo or
     * handler message 11) dismisses it, so it must exist before http() is called.
     */
    private AlertDialog dialog;
    private Button next;
    /**
     * Amount text captured at click time and sent by http() as TransAmt.
     */
    private String mMoney;
    private final String mPageName = "RechargeMoneyActivity";


    /**
     * Passed to startActivityForResult for the SDK screen and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_BAOFOO_SDK = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_money);
        initViews();
    }

    private void initViews() {
        initTopBarForLeft(getString(R.string.title_recharge));
        next = (Button) findViewById(R.id.rechargeButton);
        next.setOnClickListener(this);
        money = (EditText) findViewById(R.id.order_money);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
        MobclickAgent.onPageStart(mPageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }


    private void runOnWorkThread(Runnable r) {
        new Thread(r).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the payment SDK are handled here; other request codes stop at the
        // superclass.
        if (requestCode == REQUEST_CODE_BAOFOO_SDK) {
            String message = "";
            // No data or no extras means the SDK screen came back without a result, which is
            // reported as cancelled.
            if (data != null && data.getExtras() != null) {
                String payResult = data.getExtras().getString("PAY_RESULT");
                // The SDK's own PAY_MESSAGE is shown unless PAY_RESULT is -1, 10 or 1, each of
                // which replaces it with a fixed text; for example "10" shows the in-process text.
                message = data.getExtras().getString("PAY_MESSAGE");
                if (payResult.equals("-1")) {
                    message = "支付失败";
                } else if (payResult.equals("10")) {
                    message = "交易处理中";
                } else if (payResult.equals("1")) {
                    message = "支付成功";
                }
            } else {
                message = "支付已被取消";
            }
            // AlertDialog's constructor is protected, so an empty anonymous subclass is used to
            // create one.
            AlertDialog dialog = new AlertDialog(this) {
            };
            dialog.setMessage(message);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == next) {
            dialog = new AlertDialog(RechargeMoneyActivity.this) {
            };
            // Not cancelable, so the user stays on the wait until one of the request callbacks
            // dismisses it.
            dialog.setMessage("正在创建宝付支付订单");
            dialog.setCancelable(false);
            dialog.show();
            // The amount is sent as typed, without parsing or range checks here.
            mMoney = money.getText().toString();
            http();
        }

    }

    private void http() {
        String url = "https://www.lending-app.example/Mobile/Member/mbrecharge";
        HttpUtils utl = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("TransAmt", mMoney);

        // Reuses the application's cookie store when one is set, so the POST carries the logged-in
        // session.
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
        }
        utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                Toast.makeText(RechargeMoneyActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                Log.e("INFO", "充值  " + json);
                // A body is parsed on the UI thread; a null body only closes the dialog through
                // handler message 11.
                if (json != null) {
                    runOnUiThread(new UiOrderNo(json));
                } else {
                    handler.sendEmptyMessage(11);
                }
            }

        });
    }


    //主线程
    private class UiOrderNo implements Runnable {

        private String mJson;

        public UiOrderNo(String json) {
            mJson = json;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(mJson);
                // getBoolean throws when "success" is missing; the catch below swallows that, and
                // only the dialog dismissal happens.
                if (jsonObject.getBoolean("success")) {
                    Intent payintent = new Intent(RechargeMoneyActivity.this, BaofooPayActivity.class);
                    // The order_id from the response becomes the SDK's PAY_TOKEN, and the outcome
                    // returns through onActivityResult under REQUEST_CODE_BAOFOO_SDK.
                    String order_id = jsonObject.optString("order_id");
                    payintent.putExtra("PAY_TOKEN", order_id);
                    payintent.putExtra("PAY_BUSINESS", true);
                    startActivityForResult(payintent, REQUEST_CODE_BAOFOO_SDK);
                } else {
                    String errmsg = jsonObject.getString("errmsg");
                    // An errmsg containing the not-authorized text sends the user to the
                    // authorization page with the uid extra this activity was started with; any
                    // other errmsg is shown as is.
                    if (errmsg.contains("未授权")){
                        Toast.makeText(RechargeMoneyActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
                        auth(getIntent().getStringExtra("uid"));
                    }else{
                        Toast.makeText(RechargeMoneyActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after either branch and after a parse error, so the dialog closes once any
            // response body has been handled.
            dialog.dismiss();
        }
    }

    /**
     * 用户授权
     */
    private void auth(String uid) {
        // Opens WebActivity with a title, the authorization page address and the caller's uid as
        // extras.
        String url = "https://www.lending-app.example/Mobile/Member/userAccrediter";
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "用户授权");
        intent.putExtra("url", url);
        intent.putExtra("uid",uid);
        startActivity(intent);
    }
    /**
     * Created on the main thread; onSuccess sends message 11 when the body is null, and its only
     * effect is to close the wait dialog.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case  11:
                    dialog.dismiss();
                    break;
            }
        }
    };

}
