/*
 * Binds a phone number to the current user: it shows the number already on record, checks what the
 * user types, asks the server to send an SMS code, and then submits that code for verification.
 * Both requests run on plain background threads. The activity's handler brings their effects back
 * to the main thread: message 1 drives a once-per-second countdown on the code button, and message
 * 2 passes the verification response to VerifyTips. The countdown field seconds is shared by the
 * handler and the send thread.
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
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText mVerifyCode;
	private EditText Auth_Current_EditText;
	private TextView Auth_Current_Value;
	private LinearLayout Auth_Current_RootView;
	private Button mGetVerifyBtn, phone_Auth_Next;
	private static final String TAG = "PhoneAuthActivity";
	
	/**
	 * Countdown value for the code button. Each message-1 tick subtracts one, so the first tick
	 * shows "119秒". When it reaches 1 or less, the button is enabled again and the value goes back
	 * to 120.
	 */
	private int seconds = 120;
	
	/**
	 * Raw user JSON from the "userjson" extra, read only by setPhoneNum.
	 */
	private String phoneJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_auth);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft(getString(R.string.title_auth_phone));
		Auth_Current_Value = (TextView) findViewById(R.id.Auth_Current_Value);
		Auth_Current_EditText = (EditText) findViewById(R.id.Auth_Current_EditText);
		mVerifyCode = (EditText) findViewById(R.id.AuthMobile_EditText_VerifyCode);
		mGetVerifyBtn = (Button) findViewById(R.id.AuthMobile_Button_GetVerifyCode);
		Auth_Current_RootView = (LinearLayout) findViewById(R.id.Auth_Current_RootView);
		mGetVerifyBtn.setOnClickListener(this);
		phone_Auth_Next = (Button) findViewById(R.id.phone_Auth_Next);
		phone_Auth_Next.setOnClickListener(this);
		
		phoneJson = getIntent().getStringExtra("userjson");
		setPhoneNum();
	}
	
	/**
	 * Expects {"phone":{"isCrte":bool,"phoneNum":...}}. When isCrte is false, the current-number
	 * row is hidden. If the JSON is malformed, only a stack trace is printed and the views stay as
	 * they are.
	 */
	private void setPhoneNum(){
		try {
			JSONObject jsonphone = new JSONObject(phoneJson).getJSONObject("phone");
			if(jsonphone.getBoolean("isCrte")){
				Auth_Current_Value.setText(jsonphone.getString("phoneNum"));
			}else{
				Auth_Current_RootView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The countdown starts before the request is sent, so the button is disabled at once.
	 */
	private void getVerifyCode(final String phoneno){
		handler.sendEmptyMessage(1);
		new Thread(){
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("phonenum", phoneno);
				String json = HttpUtil.postRequest(Constants.WEB_SERVER + "sendMobileCode.do", map);
				// A null response sets the counter to 1, so the next tick takes the <=1 branch,
				// enables the button and restores 120.
				if(json == null){
					seconds =1;
				}
			};
		}.start();
	}
	
	/**
	 * An empty code shows a toast and sends nothing. Otherwise the raw response, which may be
	 * null, goes to handler message 2.
	 */
	private void VerifyMobile(final String inputCode ,final String phone){
		if(!inputCode.equals("")){
			new Thread(){
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("username", BorrowApplication.getInstance().getCurrentUser().getUsername());
					map.put("phonenum", phone);
					map.put("code", inputCode);
					
					String json = HttpUtil.postRequest(Constants.WEB_SERVER + "verifyMobile.do", map);
					
					Message msg = handler.obtainMessage(2);
					msg.obj = json;
					handler.sendMessage(msg);
				};
			}.start();
			
		}else{
			Toast.makeText(this, "您输入的验证码不对", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * Runs on the main thread through message 2. A null response arrives as the text "null" (from
	 * String.valueOf), fails to parse, and shows the network-error toast.
	 */
	private void VerifyTips(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.getBoolean("issuccess")){
				Toast.makeText(this, "认证成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onClick(View view) {
		String phoneNum = Auth_Current_EditText.getText().toString().trim(); // 手机号码
		String inputCode = mVerifyCode.getText().toString().trim(); // 输入的验证码
		String telRegex = "[1][3-9]\\d{9}"; // "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3至9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches needs the whole string to fit, so exactly 11 digits. For example, "13812345678"
        // passes, while "12812345678" and any 10-digit number fail. Both buttons go through this
        // check.
        if (phoneNum.matches(telRegex)) {
        	if (view == mGetVerifyBtn) { //获取验证码
				getVerifyCode(phoneNum);
			}else if(view == phone_Auth_Next){ // 确认认证
				VerifyMobile(inputCode,phoneNum);
			}
		}else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Page name passed to the analytics page start and end calls.
	 */
	private final String mPageName = "BindPhoneActivity";
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				seconds--;
				if(seconds <= 1){
					mGetVerifyBtn.setClickable(true);
					mGetVerifyBtn.setText("获取验证码");
					seconds = 120;
				}else {
					// Posting the next tick one second later is what keeps the countdown running.
					handler.sendEmptyMessageDelayed(1, 1000);
					mGetVerifyBtn.setClickable(false);
					mGetVerifyBtn.setText(seconds+"秒 获取验证码");
				}
			}else if(msg.what == 2){
				VerifyTips(String.valueOf(msg.obj));
			}
		};
	};

}
