/*
 * Shows a claim-transfer offer and submits it. onCreate binds the views, then getData copies the
 * intent extras into fields and onto the screen. When the confirm button is pressed, a background
 * thread posts those fields plus the typed password as a form and parses the reply. The thread
 * cannot touch the UI, so it reports back through the handler: message 1 for success, which closes
 * the screen, and message 2 for every failure path.
 */
package com.brabeno.borrow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 债权转让Activity 类
 */
public class ClaimsTransferActivity extends BaseActivity implements View.OnClickListener {

    private final String mPageName = "ClaimsTransferActivity";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. That lets handleMessage show toasts and call finish for the worker thread.
     * Codes other than 1 and 2 are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(ClaimsTransferActivity.this, "债权转让成功", Toast.LENGTH_SHORT).show();
                // On success the screen closes. On failure it stays open, so the user can correct
                // the password and press the button again.
                finish();
            } else if (msg.what == 2) {
                Toast.makeText(ClaimsTransferActivity.this, "债权转让失败", Toast.LENGTH_SHORT).show();
            }
        };

    };

    // 待收本息
    private TextView daimoney;
    // 剩余收益
    private TextView apr;
    // 成交价格
    private TextView syamount;
    // 剩余期限
    private TextView daicount;
    // 可回款
    private TextView selfdaishoumoney;
    // 转入金额
    private TextView daisum;
    // 利息管理费
    private TextView sunshishouyi;
    // 原价格
    private TextView zhuanrangjiage;
    // 转债价格
    private TextView zhuanhuoyue;
    // 密码
    private TextView chengpass;

    // 确认转让按钮
    private Button rechargeButton;

    /**
     * These values come from the intent in getData and are sent back unchanged in the POST.
     * Several use other names on each side: the extra "daicount" is sent as "shengqi",
     * "daishoumoney" as "daishou", "syamount" as "chengben", "zhuanrangjiage" as "chengjia" and
     * "daisum" as "daili".
     */
    private String lidl;// lid
    private String daimoneyl;// 待收本息
    private String aprl;// 剩余收益
    private String shengqil;// 剩余期限
    private String daishoul;// 可回款
    private String chengjiel;
    private String dailil;// 转入金额
    private String inidl;// inid
    private String chengbenl;// 成交价格
    private String chengjial;// 原价格
    private String ridl;// rid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claims_transfer);
        // initViews must run first, because getData writes into the views it looks up.
        initViews();
        getData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTopBarForLeft("债权转让信息");
        daimoney = (TextView) findViewById(R.id.claimstransfer_daimoney);
        apr = (TextView) findViewById(R.id.claimstransfer_apr);
        syamount = (TextView) findViewById(R.id.claimstransfer_syamount);
        daicount = (TextView) findViewById(R.id.claimstransfer_daicount);
        selfdaishoumoney = (TextView) findViewById(R.id.claimstransfer_selfdaishoumoney);
        daisum = (TextView) findViewById(R.id.claimstransfer_daisum);
        sunshishouyi = (TextView) findViewById(R.id.claimstransfer_sunshishouyi);
        zhuanrangjiage = (TextView) findViewById(R.id.claimstransfer_zhuanrangjiage);
        zhuanhuoyue = (TextView) findViewById(R.id.claimstransfer_zhuanhuoyue);
        chengpass = (TextView) findViewById(R.id.claimstransfer_chengpass);
        rechargeButton = (Button) findViewById(R.id.claimstransfer_rechargeButton);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * 接收数据
     */
    private void getData() {
        Intent intent = getIntent();
        lidl = intent.getStringExtra("lid");
        daimoneyl = intent.getStringExtra("daimoney");
        aprl = intent.getStringExtra("apr");
        shengqil = intent.getStringExtra("daicount");
        daishoul = intent.getStringExtra("daishoumoney");
        chengbenl = intent.getStringExtra("syamount");
        chengjiel = intent.getStringExtra("chengjie");
        chengjial = intent.getStringExtra("zhuanrangjiage");
        dailil = intent.getStringExtra("daisum");
        inidl = intent.getStringExtra("inid");
        ridl = intent.getStringExtra("rid");
        daimoney.setText(daimoneyl);
        apr.setText(aprl);
        syamount.setText(chengbenl);
        daicount.setText(shengqil);
        // These three values are only displayed. They are not kept in fields and are not sent with
        // the transfer.
        selfdaishoumoney.setText(intent.getStringExtra("selfdaishoumoney"));
        sunshishouyi.setText(intent.getStringExtra("sunshishouyi"));
        zhuanrangjiage.setText(chengjial);
        daisum.setText(dailil);
        zhuanhuoyue.setText(intent.getStringExtra("zhuanhuoyue"));
    }

    @Override
    public void onClick(View v) {
        // The button is the only view registered with this listener.
        if (v == rechargeButton) {
            // The network call blocks, so it runs on its own thread. Each press starts a new
            // thread and a new request.
            new Thread() {
                @Override
                public void run() {
                    String passed = chengpass.getText().toString().trim();
                    Map<String, Object> map = new HashMap<>();
                    map.put("lid", lidl);
                    map.put("daimoney", daimoneyl);
                    map.put("apr", aprl);
                    map.put("shengqi", shengqil);
                    map.put("daishou", daishoul);
                    map.put("chengjie", chengjiel);
                    map.put("daili", dailil);
                    map.put("inid", inidl);
                    map.put("chengben", chengbenl);
                    map.put("chengjia", chengjial);
                    map.put("rid", ridl);
                    // The password is trimmed of surrounding whitespace before it is sent.
                    map.put("passed", passed);
                    // If post returns null, the failure message is sent.
                    String json = HttpUtil.post("https://www.lender.example/Mobile/Member/savetranseredit", map);

                    System.out.println("债权转让信息" + json);

                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing or non-boolean success field throws JSONException, which
                            // also sends the failure message.
                            Boolean tempCode = jsonObject.getBoolean("success");
                            // The boxed Boolean from getBoolean is unboxed here. A true value
                            // sends message 1.
                            if (tempCode) {
                                handler.sendEmptyMessage(1);
                            } else {
                                // If errmsg is absent, getString throws, and the catch below sends
                                // message 2. Either way exactly one failure message goes out.
                                System.out.println(jsonObject.getString("errmsg"));
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                };
            }.start();
        }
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

}
