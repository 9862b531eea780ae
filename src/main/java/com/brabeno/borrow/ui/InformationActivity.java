/*
 * Shows the user's security status. Each resume posts to the security endpoint, stores the raw
 * body in UserJson, and GetVirify parses it on the UI thread to set the identity-approval label
 * and the password set-or-update label. Click handlers pass UserJson unchanged as the "userjson"
 * extra, so the identity and password screens receive the same payload. Until the first successful
 * reply, UserJson is null and that null is what the launched screens receive.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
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

/**
 * 我的资料
 */
public class InformationActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "InformationActivity";
    private TextView update;
    private RelativeLayout information_passwd;
    private final String mPageName = "InformationActivity";
    /**
     * The raw security response, replaced on every successful callback and forwarded as the
     * "userjson" extra by the click handlers and isToBankVerify.
     */
    private String UserJson;
    private RelativeLayout email_bind;
    private TextView email_bind_text;

    private RelativeLayout tvunauthorized1;
    private TextView tvunauthorized1_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_backup);
        initViews();
    }

    private void initViews() {
        initTopBarForLeft("我的资料");
        // Its text is switched by parseData between the update and setting strings, depending on
        // whether a password is already set.
        update = (TextView) findViewById(R.id.passwd_update);

        information_passwd = (RelativeLayout) findViewById(R.id.information_passwd);
        information_passwd.setOnClickListener(this);

        tvunauthorized1 = (RelativeLayout) findViewById(R.id.tvunauthorized1);
        tvunauthorized1.setOnClickListener(this);
        tvunauthorized1_text = (TextView) findViewById(R.id.tvunauthorized1_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName);
        // Refetched on every resume, so the labels reflect changes made in the screens launched
        // from here.
        http();
    }

    private void http() {
        String url = "https://www.lender.example/Mobile/Member/security";
        HttpUtils utl = new HttpUtils();
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            utl.configCookieStore(BorrowApplication.getInstance()
                    .getCookieStore());
        }
        utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Assigned before the null check, so a null result also clears any earlier
                // payload.
                UserJson = responseInfo.result;
                // the security response carries password data, so its body is not logged
                Log.e("INFO", "我的资料  " + (UserJson != null));
                if (UserJson != null) {
                    runOnUiThread(new GetVirify(UserJson));
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    private class GetVirify implements Runnable {
        private String mJson;

        public GetVirify(String json) {
            mJson = json;
        }

        @Override
        public void run() {
            try {
                if (mJson != null) {
                    parseData(mJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseData(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        // A status of exactly "2" shows then_approve and any other value shows not_approve; a
        // missing key throws, GetVirify.run catches it, and both labels keep their old text.
        if (jsonObject.getString("status").equals("2")) {
            tvunauthorized1_text.setText(getResources().getString(R.string.then_approve));
        } else {
            tvunauthorized1_text.setText(getResources().getString(R.string.not_approve));
        }

        // org.json's getString returns the text "null" for a JSON null, so a null newpassword
        // shows the setting label and any other value shows update.
        if (!jsonObject.getString("newpassword").equals("null")) {
            update.setText(getResources().getString(R.string.update));
        } else {
            update.setText(getResources().getString(R.string.setting));
        }
    }

    // 是否前往添加绑定银行卡页面
    private void isToBankVerify() throws JSONException {
        // Requires a "user" object with a boolean "isCrte"; if it is true the bank-binding screen
        // opens with the raw payload, otherwise a toast asks for real-name verification first.
        if (new JSONObject(UserJson).getJSONObject("user").getBoolean("isCrte")) {// 已实名认证
            Intent intent = new Intent(InformationActivity.this,
                    BindBankActivity_backup.class);
            intent.putExtra("userjson", UserJson);
            startActivity(intent);
        } else {
            Toast.makeText(InformationActivity.this, R.string.toast_no_realName_auth_please_go_realName_auth,
                    Toast.LENGTH_SHORT).show();

        }
    }

    // 修改密码页面
    private void toChangePass(String type) {
        // The type string and the raw payload are the only inputs ChangePassActivity gets from
        // here.
        Intent intent = new Intent(InformationActivity.this,
                ChangePassActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("userjson", UserJson);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, so each branch fires only for
        // the exact view registered in initViews.
        if (v == tvunauthorized1) {
            Intent intent = new Intent();
            intent.putExtra("userjson", UserJson);
            intent.setClass(InformationActivity.this, BindIdentityActivity.class);
            startActivity(intent);

        } else if (v == email_bind) {
            Intent intent = new Intent();
            intent.putExtra("userjson", UserJson);
            intent.setClass(InformationActivity.this, BindEmailActivity.class);
            startActivity(intent);


        } else if (v == information_passwd) {
            // The password row always opens ChangePassActivity with type "pay".
            toChangePass("pay");
        }
    }
}
