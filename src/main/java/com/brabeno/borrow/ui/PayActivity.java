/*
 * Collects a payment password and submits it, together with parameters passed in by the caller, to
 * a URL also passed in. onClick shows a progress dialog and calls pay. pay either rejects empty
 * input or posts from a background thread. The reply goes to PayThread on the UI thread, and a
 * null reply goes to the Handler; both paths dismiss the dialog.
 */
package com.brabeno.borrow.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.SerializableMap;
import com.brabeno.borrow.utils.HttpUtil;
import com.brabeno.borrow.utils.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private final String mPageName = "PayActivity";

    private Button mOk;
    private EditText mPaypass;
    private SerializableMap serializableMap;
    private String mUrl = "";
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_paypass);
        initViews();

        // The launching intent must carry a SerializableMap under "map" and a URL under "url".
        // Both are read once here and reused by every pay attempt.
        serializableMap = (SerializableMap) getIntent().getExtras().get("map");
        mUrl = getIntent().getStringExtra("url");

    }

    private void initViews() {
        initTopBarForLeft(getString(R.string.Invest_Pay));

        mPaypass = (EditText) findViewById(R.id.paypass);

        mOk = (Button) findViewById(R.id.buy_ok);
        mOk.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    public void onClick(View v) {
        if (v == mOk) {
            // A new dialog is created on each click and stored in progress, which pay, the handler
            // and PayThread all dismiss.
            progress = new ProgressDialog(PayActivity.this);
            progress.setMessage("...");
            progress.setCanceledOnTouchOutside(false);
            progress.show();

            pay();
        }
    }

    private void pay() {
        final String paypass = mPaypass.getText().toString().trim();

        // No request is sent here, so the dialog must be dismissed on this path; otherwise it
        // would stay up.
        if (paypass.isEmpty() || "".equals(paypass)) {
            progress.dismiss();
            Toast.makeText(PayActivity.this, "输入支付密码", Toast.LENGTH_LONG).show();
        } else {
            new Thread() {
                public void run() {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The caller's parameters are copied first, so a "paypass" entry already in
                    // that map is overwritten by the MD5 hash of the typed password.
                    map.putAll(serializableMap.getMap());
                    map.put("paypass", MD5.getMD5Str(paypass));

                    String json = HttpUtil.postRequest(mUrl, map);

                    if (json != null) {
                        runOnUiThread(new PayThread(json));
                    } else {
                        // A null reply is routed through the handler so the dialog dismissal and
                        // toast run on the main thread.
                        handler.sendEmptyMessage(1);
                    }
                };
            }.start();
        }
    }
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progress.dismiss();
                    Toast.makeText(PayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also receive the message after
            // this callback.
            return false;
        }
    });

    private class PayThread implements Runnable {
        private String mJson = "";

        public PayThread(String Json) {
            mJson = Json;
        }

        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(mJson);
                // getBoolean throws when "state" is missing or not a boolean, which falls into the
                // catch below.
                boolean issuccess = jsonObject.getBoolean("state");
                if (issuccess){
                    Toast.makeText(PayActivity.this, R.string.pay_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    String errmsg= jsonObject.getString("errmsg");
                    Toast.makeText(PayActivity.this, errmsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(PayActivity.this, "内部异常", Toast.LENGTH_LONG).show();
            }
            // Placed after the try/catch so the dialog closes on success, on server error and on
            // parse failure alike.
            progress.dismiss();
        }
    }
}
