/*
 * Registration screen that checks the phone number and password, requests an SMS code, and submits
 * the registration. onClick routes to register() or VerifyCode(). Each network call runs on a new
 * thread (RegisterThread, CodeThread), and the JSON comes back to the UI thread as
 * CallBackRegister or getCodeThread. The get-code button is locked for a 120-second countdown
 * driven by READ messages that reschedule themselves. On success the phone number and password go
 * back to the caller with result code 1002, and the screen finishes.
 */
package com.brabeno.borrow.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText mMobileNumber;
	private EditText mPassword;
	private EditText mVerifyPassword;

	private EditText editCode;// 验证码
	private EditText Register_Code;// 邀请码
	private Button getVerifyCode;// 获取验证码

	private Button mDoRegister;
	/**
	 * Shown by register() only after validation passes; CallBackRegister dismisses it on every
	 * outcome.
	 */
	private ProgressDialog progress;
	private final String mPageName = "RegisterActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft(getString(R.string.title_register));
		mMobileNumber = (EditText) findViewById(R.id.Register_EditText_MobileNumber);
		mPassword = (EditText) findViewById(R.id.Register_EditText_Password);
		mVerifyPassword = (EditText) findViewById(R.id.Register_EditText_VerifyPassword);
		editCode = (EditText) findViewById(R.id.Register_EditText_VerifyCode);
		mDoRegister = (Button) findViewById(R.id.Register_Button_DoRegister);
		mDoRegister.setOnClickListener(this);
		getVerifyCode = (Button) findViewById(R.id.Register_Button_GetVerifyCode);
		getVerifyCode.setOnClickListener(this);
		Register_Code = (EditText) findViewById(R.id.Register_Code);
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

	/**
	 * 注册请求
	 */
	private void register() {
		String mobileNumber = mMobileNumber.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		String verifyPassword = mVerifyPassword.getText().toString().trim();
		String getCode = editCode.getText().toString().trim();

		// Eleven digits, with 1 first and 3 to 9 second; e.g. 13812345678 passes, while
		// 12812345678 and 1381234567 fail.
		String telRegex = "[1][3-9]\\d{9}";
		if (mobileNumber.isEmpty() || "".equals(mobileNumber) || (!mobileNumber.matches(telRegex))) {
			Toast.makeText(this, getString(R.string.toast_error_phone_wrong), Toast.LENGTH_SHORT).show();
			return;
		} else if (password.isEmpty() || "".equals(password) || (!password.matches("[a-zA-Z](@?+\\w){5,17}+"))) {
			Toast.makeText(this, getString(R.string.toast_error_pass_wrong), Toast.LENGTH_SHORT).show();
			return;
		} else if (!password.equals(verifyPassword)) {
			Toast.makeText(this, getString(R.string.toast_error_verifypass_wrong), Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only when every check above passed; each early return leaves no dialog showing.
		progress = new ProgressDialog(this);
		progress.setCanceledOnTouchOutside(false);// 禁用触摸事件
		progress.show();

		String yq_code = "";
		// The invitation code is optional and is sent as an empty string when the field is blank.
		if (!TextUtils.isEmpty(Register_Code.getText()))
			yq_code = Register_Code.getText().toString();
		// The phone number is passed twice, so RegisterThread sends it both as the name and as the
		// mobile parameter.
		Thread thread = new Thread(new RegisterThread(mobileNumber, mobileNumber, password, verifyPassword, getCode, yq_code));
		thread.start();
	}

	@Override
	public void onClick(View v) {
		if (v == mDoRegister) {
			// 注册请求
			register();
		} else if (v == getVerifyCode) {
			VerifyCode();
		}
	}


	/**
	 * 获取验证码方法
	 */
	private void VerifyCode() {
		String mobileNumber = mMobileNumber.getText().toString().trim();
		String telRegex = "[1][3-9]\\d{9}";
		if (mobileNumber.isEmpty() || "".equals(mobileNumber) || (!mobileNumber.matches(telRegex))) {
			Toast.makeText(this, getString(R.string.toast_error_phone_wrong), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The countdown starts as soon as the number is valid, before the SMS request has
			// answered.
			handler.sendEmptyMessage(READ);
			new Thread(new CodeThread(mobileNumber)).start();
		}
	}

	/**
	 * Seconds left on the countdown; reset to 120 when it ends so the next request starts fresh.
	 */
	private int readTime = 120;

	/**
	 * While readTime > 1, each READ decrements it and schedules the next one a second later.
	 * Starting from 120, the button reads 119 down to 1, and about 119 seconds after the first
	 * tick it is re-enabled with the counter back at 120.
	 */
	private void readSecond() {
		if (readTime <= 1) {
			getVerifyCode.setClickable(true);
			getVerifyCode.setText("获得验证码");
			readTime = 120;
		} else {
			getVerifyCode.setClickable(false);
			handler.sendEmptyMessageDelayed(READ, 1000);
			readTime--;
			getVerifyCode.setText(readTime + "秒 获得验证码");
		}
	}

	private static final int READ = 2;
	/**
	 * Runs on the main thread. Message 1 clears the phone and code fields, and READ advances the
	 * countdown.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				resetTempPhoneno();
			} else if (msg.what == READ) {
				readSecond();
			}
		}
	};

	private class CodeThread implements Runnable {
		private String mPhone;

		public CodeThread(String phone) {
			mPhone = phone;
		}

		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", mPhone);

			// HttpUtil.post returns the body to this worker thread. A null result is dropped
			// without any message to the user.
			String json = HttpUtil.post("https://www.lending-app.example/Mobile/User/publicsms", map);
			Log.e("INFO", "注册获得验证  " + json);
			if (json != null) {
				runOnUiThread(new getCodeThread(json));
			}
		}
	}

	private class getCodeThread implements Runnable {
		private String mJson;

		public getCodeThread(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				// A "return" of 1 means the code was sent, and msg is shown; any other value shows
				// errmsg.
				int status = jsonObject.getInt("return");
				if (status == 1) {
					String str = jsonObject.getString("msg");
					Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT).show();
				} else {
					String str = jsonObject.getString("errmsg");
					Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class RegisterThread implements Runnable {
		private String userName;
		private String mobileNumber;
		private String password;
		private String verifyPassword;
		private String code;
		private String yq_code;

		public RegisterThread(String userName, String mobileNumber, String password, String mVerifyPassword, String code, String yq_code) {
			this.userName = userName;
			this.mobileNumber = mobileNumber;
			this.password = password;
			this.verifyPassword = mVerifyPassword;
			this.code = code;
			this.yq_code = yq_code;
		}

		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", mobileNumber);
			map.put("smscode", code);
			map.put("name", userName);
			map.put("password", password);
			map.put("password_confirm", verifyPassword);
			map.put("incode", yq_code);
			String json = HttpUtil.post("https://www.lending-app.example/Mobile/User/regmobile", map);

			Log.e("INFO", "注册接口   " + json);
			// String.valueOf turns a null response into the text "null". That text fails JSON
			// parsing in CallBackRegister and ends in the network-error toast.
			runOnUiThread(new CallBackRegister(String.valueOf(json), userName, password));
		}
	}

	private class CallBackRegister implements Runnable {
		private String mJson;
		String mName, mPWD;

		public CallBackRegister(String json, String name, String pwd) {
			mJson = json;
			mName = name;
			mPWD = pwd;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				// A missing "success" key throws JSONException and takes the network-error path
				// below.
				boolean state = jsonObject.getBoolean("success");
				if (state) {// 注册成功
					progress.dismiss();
					Toast.makeText(RegisterActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
					// This intent is never started; it only carries mName and mPWD back to the
					// caller with result code 1002.
					final Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					intent.putExtra("mName", mName);
					intent.putExtra("mPWD", mPWD);
					setResult(1002, intent);
					finish();
				} else {
					progress.dismiss();
					// 注册失败
					String msg = jsonObject.getString("errmsg");
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
					// On failure every field except the invitation code is cleared, including the
					// phone number and the SMS code.
					mPassword.setText("");
					mVerifyPassword.setText("");
					editCode.setText("");
					mMobileNumber.setText("");

				}
			} catch (JSONException e) {
				e.printStackTrace();
				progress.dismiss();
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 重置手机号
	private void resetTempPhoneno() {
		mMobileNumber.setText("");
		editCode.setText("");
	}

}
