/*
 * Lets the user bind an email address to the account, or replace an already bound one, using an
 * emailed verification code. setEmailNum reads the "userjson" extra to decide which form is
 * visible. onClick validates the visible fields and starts a background thread for each server
 * call, and every thread reports back by posting a message to the main-thread handler. The handler
 * owns the shared countdown in seconds, which keeps both get-code buttons unclickable while it
 * runs, and it turns verification replies into toasts or closes the screen.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱绑定
 * 
 * @ClassName: BindEmailActivity
 * 
 */
public class BindEmailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for handler; each background thread picks one to tell the main thread what
	 * happened.
	 */
	private static final int HANDLER_MEG_TIMER = 1;// 倒计时
	private static final int HANDLER_MEG_VERIFY = 2;// 绑定结果提示
	private static final int HANDLER_MEG_SENDCODESUC = 3;// 验证码获取成功
	private static final int HANDLER_MEG_SENDCODEERROR = 4;// 验证码获取失败

	private LinearLayout bindemail_email_second;// 修改的父控件
	private LinearLayout bindemail_email_third;// 首次绑定的父控件
	private TextView bindemail_email_true;// 已绑定的邮箱
	private LinearLayout bindemail;
	private Button bindemail_getcode_second;// 修改绑定—获取验证码
	private Button bindemail_send_second;// 修改绑定—认证
	private EditText editemail_code_second;// 修改绑定—验证码编辑框
	private EditText editmail_email_second;// 修改绑定—新邮箱编辑框
	private Button bindemail_getcode_third;// 首次绑定—获取验证码
	private Button bindemail_send_third;// 首次绑定—认证
	private EditText editmail_email_third;// 首次绑定—邮箱编辑框
	private EditText editemail_code_third;// 首次绑定—验证码编辑框
	/**
	 * Lowered once per timer message and reset to 120 when the countdown ends; e.g. a tap shows
	 * 119 at once, then 118 down to 2, and the buttons come back about 118 seconds later when the
	 * value reaches 1.
	 */
	private int seconds = 120;// 获取验证码后倒计时
	private Boolean tempCode = false;// 是否发送成功
	/**
	 * Raw user JSON from the "userjson" extra; only setEmailNum parses it.
	 */
	private String UserJson;
	/**
	 * Page name reported to MobclickAgent, paired between onResume and onPause.
	 */
	private final String mPageName = "BindEmailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindemail);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft("邮箱绑定");
		bindemail_email_second = (LinearLayout) this
				.findViewById(R.id.bindemail_email_second);
		bindemail_email_third = (LinearLayout) this
				.findViewById(R.id.bindemail_email_third);
		bindemail = (LinearLayout) this.findViewById(R.id.bindemail_email);
		bindemail_email_true = (TextView) this
				.findViewById(R.id.Auth_Current_Value_Email);
		editmail_email_second = (EditText) this
				.findViewById(R.id.bindemail_email_EditText_second);
		editemail_code_second = (EditText) this
				.findViewById(R.id.AuthMobile_EditText_VerifyCode_second);
		bindemail_getcode_second = (Button) this
				.findViewById(R.id.AuthMobile_Button_GetVerifyCode_second);
		bindemail_getcode_second.setOnClickListener(this);
		bindemail_send_second = (Button) this
				.findViewById(R.id.email_Auth_Next_second);
		bindemail_send_second.setOnClickListener(this);
		editmail_email_third = (EditText) this
				.findViewById(R.id.bindemail_email_EditText_third);// 首次绑定的邮箱
		editemail_code_third = (EditText) this
				.findViewById(R.id.AuthMobile_EditText_VerifyCode_third);// 首次绑定的验证码
		bindemail_getcode_third = (Button) this
				.findViewById(R.id.AuthMobile_Button_GetVerifyCode_third);
		bindemail_getcode_third.setOnClickListener(this);
		bindemail_send_third = (Button) this
				.findViewById(R.id.email_Auth_Next_third);
		bindemail_send_third.setOnClickListener(this);
		// Must be read before setEmailNum, which parses it to choose the visible form.
		UserJson = getIntent().getStringExtra("userjson");
		setEmailNum();
	}

	@Override
	public void onClick(View view) {
		// All four fields are read on every click, even though each branch uses only the pair
		// belonging to its own form.
		String emailadd = editmail_email_third.getText().toString().trim();
		String inputCode = editemail_code_third.getText().toString().trim();
		String emailadd_update = editmail_email_second.getText().toString()
				.trim();
		String inputCode_update = editemail_code_second.getText().toString()
				.trim();
		// First-bind code request: empty and malformed addresses are stopped here with a toast, so
		// getVerifyCode only receives addresses that pass isEmail.
		if (view == bindemail_getcode_third) {// 获取验证码
			if (emailadd.isEmpty() || "".equals(emailadd)) {
				Toast.makeText(this, R.string.toast_error_email_not_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!isEmail(emailadd)) {
					Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
				} else {
					getVerifyCode(emailadd);
				}
			}
		} else if (view == bindemail_send_third) {// 绑定邮箱
			// Binding only checks that a code was typed; the address is sent as entered, without
			// the isEmail check.
			if (inputCode.isEmpty() || "".equals(inputCode)) {
				Toast.makeText(this, R.string.toast_error_code_not_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, emailadd + inputCode, Toast.LENGTH_SHORT).show();
				VerifyMobile(inputCode, emailadd);
			}
		} else if (view == bindemail_getcode_second) {//解绑获取验证码
			// Requesting the unbind code needs no input, and only the action is sent to the
			// server.
			getUnBindVerifyCode();
		} else if (view == bindemail_send_second) {//解绑邮箱并绑定新邮箱
			// Rebinding validates the new address but not the code, which may be sent empty.
			if (emailadd_update.isEmpty() || "".equals(emailadd_update)) {
				Toast.makeText(this, R.string.toast_error_email_not_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				if(!isEmail(emailadd_update)){
					Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(this, emailadd_update + inputCode_update, Toast.LENGTH_SHORT)
							.show();
					UnBindVerifyMobile(inputCode_update, emailadd_update);
				}
			}
		}
	}
	
	/**
	 * 验证邮箱的正则表达式
	 * */
	public boolean isEmail(String email){   
		    String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";     
		    Pattern p = Pattern.compile(str);     
		    Matcher m = p.matcher(email);     
		        return m.matches();   
    }

	/**
	 * 解除绑定
	 */
	private void UnBindVerifyMobile(final String inputCode_update, final String emailadd_update) {
		// Runs the network call off the main thread; its result reaches the UI only through
		// handler.
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "unbindEmail");
				map.put("checkCode", inputCode_update);
				map.put("newemail", emailadd_update);
				System.out.println("emailadd="+emailadd_update);
				String json = HttpUtil.post(
						"https://service.example/Mobile/Member/security", map);
				System.out.println("获取验证码返回的信息：=" + json);
				// The parsed object is discarded, so this step only logs a parse failure; the raw
				// reply is forwarded either way and VerifyTips decides the outcome.
				try {
					new JSONObject(String.valueOf(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage(HANDLER_MEG_VERIFY);// 提示验证结果
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 验证码绑定邮箱
	 */
	private void VerifyMobile(final String inputCode, final String emailadd) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "bindEmail");
				map.put("checkCode", inputCode);
				map.put("email", emailadd);
				System.out.println("emailadd="+emailadd);
				String json = HttpUtil.post(
						"https://service.example/Mobile/Member/security", map);
				System.out.println("jsonhhhh="+json);
				JSONObject Json;
				try {
					Json = new JSONObject(String.valueOf(json));
					// On success the screen is closed from this thread; the reply is still posted
					// afterwards, so VerifyTips shows its toast.
					if (Json.getBoolean("success")) {
						System.out.println("邮箱绑定成功！");
						BindEmailActivity.this.finish();
					} else {
						System.out.println("jsonoooo="+Json.getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage(HANDLER_MEG_VERIFY);// 提示验证结果
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 解绑获取验证码
	 */
	private void getUnBindVerifyCode() {
		// The countdown starts before the request is sent, so the buttons are locked even if the
		// request then fails.
		handler.sendEmptyMessage(HANDLER_MEG_TIMER);
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "unbindEmailCode");
				String json = HttpUtil.post(
						"https://service.example/Mobile/Member/security", map);
				System.out.println("json="+json);
				// A null reply sets seconds to 1, so the next timer tick takes it to 0, ends the
				// countdown at once and restores the buttons.
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						tempCode = jsonObject.getBoolean("success");
						if (tempCode) {
							handler.sendEmptyMessage(HANDLER_MEG_SENDCODESUC);
						} else {
							System.out.println(jsonObject.getString("errmsg"));
							handler.sendEmptyMessage(HANDLER_MEG_SENDCODEERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparsable reply is treated like a refusal: the buttons are unlocked
						// and the failure toast is shown.
						handler.sendEmptyMessage(HANDLER_MEG_SENDCODEERROR);
					}
				} else {
					seconds = 1;
				}
			}
		}.start();
	}

	/**
	 * 获取邮箱验证码接口
	 */
	private void getVerifyCode(final String emailadd) {
		// Same order as getUnBindVerifyCode, with the countdown started before the request.
		handler.sendEmptyMessage(HANDLER_MEG_TIMER);
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "emailBindCode");
				map.put("email", emailadd);
				String json = HttpUtil.post(
						"https://service.example/Mobile/Member/security", map);
				System.out.println("json="+json);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						tempCode = jsonObject.getBoolean("success");
						if (tempCode) {
							handler.sendEmptyMessage(HANDLER_MEG_SENDCODESUC);
						} else {
							System.out.println(jsonObject.getString("errmsg"));
							handler.sendEmptyMessage(HANDLER_MEG_SENDCODEERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HANDLER_MEG_SENDCODEERROR);
					}
				} else {
					seconds = 1;
				}
			}
		}.start();
	}

	/**
	 * 验证结果提示
	 * 
	 * @param json
	 */
	private void VerifyTips(String json) {
		JSONObject jsonObject;
		try {
			// A null reply arrives here as the text "null" via String.valueOf; it fails to parse,
			// so the screen stays unchanged and only a stack trace is printed.
			jsonObject = new JSONObject(json);
			if (jsonObject.getBoolean("success")) {
				Toast.makeText(this, "认证成功", Toast.LENGTH_SHORT).show();
				// Success closes the activity and returns to the screen that started it.
				finish();
			} else {
				Toast.makeText(this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断用户邮箱是否绑定
	 */
	private void setEmailNum() {
		try {
			JSONObject jsonObject = new JSONObject(UserJson);
			// The text "null" marks an account with no bound email, and then the change form and
			// the current-address row are hidden. Otherwise the current address is shown and the
			// first-bind form is hidden.
			if (!jsonObject.getString("email").equals("null")) {
				bindemail_email_true.setText(jsonObject.getString("email"));
				bindemail_email_third.setVisibility(View.GONE);
			} else {
				bindemail_email_second.setVisibility(View.GONE);
				bindemail.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// If the JSON cannot be parsed or lacks an email field, no visibility changes and both
			// forms stay shown.
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so every message, including those posted from
	 * worker threads, is handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_MEG_TIMER) {// 发送验证码后倒计时
				seconds = seconds - 1;
				// Each tick lowers seconds by one and reschedules itself one second later; once
				// seconds reaches 1 or less, the buttons are re-enabled and seconds returns to 120
				// for the next request.
				if (seconds <= 1) {
					bindemail_getcode_third.setClickable(true);
					bindemail_getcode_second.setClickable(true);
					// Only the first-bind button's label shows the remaining seconds; the
					// change-form button is only made unclickable.
					bindemail_getcode_third.setText("获取验证码");
					seconds = 120;
				} else {
					handler.sendEmptyMessageDelayed(HANDLER_MEG_TIMER, 1000);
					bindemail_getcode_third.setClickable(false);
					bindemail_getcode_second.setClickable(false);
					bindemail_getcode_third.setText(seconds + "秒 "
							+ "获取验证码");
				}
			} else if (msg.what == HANDLER_MEG_VERIFY) {// 绑定结果提示
				VerifyTips(String.valueOf(msg.obj));
			} else if (msg.what == HANDLER_MEG_SENDCODESUC) {// 验证码获取成功
				Toast.makeText(BindEmailActivity.this, "获取验证码成功,请查看邮件", Toast.LENGTH_SHORT).show();
			} else if (msg.what == HANDLER_MEG_SENDCODEERROR) {// 验证码获取失败
				bindemail_getcode_third.setClickable(true);
				bindemail_getcode_second.setClickable(true);
				bindemail_getcode_third.setText("获取验证码");
				// Setting 0 means the tick still pending from the countdown lowers it to -1, which
				// takes the reset branch and restores 120.
				seconds = 0;
				Toast.makeText(BindEmailActivity.this, "获取验证码失败,请重新获取", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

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
