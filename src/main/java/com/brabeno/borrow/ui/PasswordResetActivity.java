/*
 * Resets a password in two steps: requesting an SMS code for a phone number, then submitting the
 * code with a new password. Both clicks go through onClick, validate input locally, and post from
 * a background thread. The JSON reply is passed to a Runnable on the UI thread (getCodeThread or
 * GetResult), which toasts "msg" when "return" is 1 and "errmsg" otherwise. A Handler drives a
 * 120-second countdown on the code button, and onDestroy clears it.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
    private final String mPageName = "PasswordResetActivity";

    private Button mGetCode;
    private Button mSubmit;

    private EditText mPhoneNo;

    private EditText mCode;
    private EditText mNewPass;
    private EditText confirmpassword;//确认密码

    //临时的手机号和验证码
    private String tempCode = "";
    private String tempPhone = "";

    //倒计时剩余秒数
    private int readTime = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initViews();
    }

    private void initViews() {
        initTopBarForLeft(getString(R.string.title_Reset_PW));

        mPhoneNo = (EditText) findViewById(R.id.phone_no);

        mCode = (EditText) findViewById(R.id.phone_code);
        mNewPass = (EditText) findViewById(R.id.password);
        confirmpassword = (EditText) findViewById(R.id.confirmpassword);

        mGetCode = (Button) findViewById(R.id.code_get);
        mSubmit = (Button) findViewById(R.id.btn_submit);

        mGetCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed countdown messages would otherwise keep firing after the activity is
        // gone and touch its button.
        handler.removeCallbacksAndMessages(null); // 结束验证码倒计时
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * main looper and handleMessage runs on the UI thread. what 1 clears the temporary phone and
     * code, and what 2 advances the countdown.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                resetTempPhoneno();
            } else if (msg.what == 2) {
                readSecond();
            }
        };
    };

    /**
     * 重置临时的号码和验证码
     */
    private void resetTempPhoneno() {
        tempCode = "";
        tempPhone = "";
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        final String phoneno = mPhoneNo.getText().toString().trim();

        // Checks run in order: empty input first, then the format check. Only when both pass are
        // the countdown and the request started.
        if (phoneno.isEmpty() || "".equals(phoneno)) {
            Toast.makeText(PasswordResetActivity.this, "请输入手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
            // Since matches() tests the whole string, longer or shorter input fails.
            String telRegex = "[1][3-9]\\d{9}";
            if (!phoneno.matches(telRegex)) {
                Toast.makeText(PasswordResetActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                // The countdown starts as soon as the number is valid, without waiting for the
                // server reply, so the button is locked even if the request fails.
                handler.sendEmptyMessage(2);
                new Thread() {
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("mobile", phoneno);
                        String json = HttpUtil.post("https://www.lending.example/Mobile/User/publicsms", map);
                        Log.e("INFO", "获得验证码  " + json);
                        if (json != null) {
                            runOnUiThread(new getCodeThread(json));
                        }
                    }

                    ;
                }.start();
            }
        }
    }

    private void readSecond() {
        // Trace: the first tick takes 120 to 119 and shows "119秒". Each later tick runs one second
        // after the previous one. When a tick finds readTime at 1, the button becomes clickable
        // again and readTime resets to 120.
        if (readTime <= 1) {
            mGetCode.setClickable(true);
            mGetCode.setText("获得验证码");
            readTime = 120;
        } else {
            mGetCode.setClickable(false);
            // The next tick is scheduled before the decrement, so each call posts exactly one
            // successor until the stop branch is reached.
            handler.sendEmptyMessageDelayed(2, 1000);
            readTime--;
            mGetCode.setText(String.valueOf(readTime) + "秒 获得验证码");
        }
    }

    /**
     * 提交新密码
     */
    private void submitNewPass() {
        final String newpass = mNewPass.getText().toString().trim();
        final String commitPWD = confirmpassword.getText().toString().trim();
        final String phoneno = mPhoneNo.getText().toString().trim();
        final String code = mCode.getText().toString().trim();
        // Only the new password is checked locally. The phone, code and confirmation are sent as
        // entered, and the server reply decides the outcome.
        if (newpass.isEmpty() || "".equals(newpass)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Requires a letter first, then 5 to 17 repeats of an optional "@" followed by a word
            // character. For example, "a12345" passes with 6 characters, while "12345a" fails
            // because it starts with a digit.
            String passRegex = "[a-zA-Z](@?+\\w){5,17}+";
            if (!newpass.matches(passRegex)) {
                Toast.makeText(PasswordResetActivity.this, getString(R.string.toast_error_pass_wrong), Toast.LENGTH_SHORT).show();
            } else {
                new Thread() {
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("mobile", phoneno);
                        map.put("resms", code);
                        map.put("password", newpass);
                        map.put("checkpwd", commitPWD);
                        String json = HttpUtil.post("https://www.lending.example/Mobile/User/setpwd", map);
                        Log.e("INFO", "重置密码  " + json);
                        if (json != null) {
                            runOnUiThread(new GetResult(json));
                        }
                    }

                    ;
                }.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mGetCode) {
            getCode();
        } else if (v == mSubmit) {
            submitNewPass();
        }
    }

    private class getCodeThread implements Runnable {
        private String mJson = "";

        public getCodeThread(String Json) {
            mJson = Json;
        }

        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(mJson);
                // getInt throws if "return" is missing. The exception is only printed, so no toast
                // appears.
                int returns = jsonObject.getInt("return");
                if (returns == 1) {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(PasswordResetActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    String errmsg = jsonObject.getString("errmsg");
                    Toast.makeText(PasswordResetActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GetResult implements Runnable {
        private String mJson = "";

        public GetResult(String Json) {
            mJson = Json;
        }

        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(mJson);
                int returns = jsonObject.getInt("return");
                if (returns == 1) {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(PasswordResetActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // Closes the screen only when the server reports success. On failure the user
                    // stays here to correct input.
                    finish();
                } else {
                    String errmsg = jsonObject.getString("errmsg");
                    Toast.makeText(PasswordResetActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON, or lacks the expected keys, ends here with a
                // generic network-error toast.
                Toast.makeText(PasswordResetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
