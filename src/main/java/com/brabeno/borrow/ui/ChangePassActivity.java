/*
 * Changes either the login password or the withdrawal password, chosen by the "type" extra ("word"
 * or "pay"). Any other value shows a toast and finishes. In "pay" mode, the newpassword field of
 * the "userjson" extra tells whether a withdrawal password exists. The text "null" means none, so
 * the old-password row is hidden and submitting sets a password instead of modifying one. Submit
 * checks the new password and its confirmation, then sends the request: the login change goes on a
 * background thread with MD5 hashes, and the withdrawal calls go through xUtils posts.
 * JudgeWordSuccess judges every non-null response on the UI thread. A null response sends handler
 * message 1, which shows a network-error toast.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;
import com.brabeno.borrow.utils.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  修改支付密码和登录密码页
 *
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {

	private EditText mNewpass;
	private EditText mPassconfirm;
	private Button mSubmit;
	private EditText mOldpass;
	/**
	 * Mode of the screen, overwritten from the intent in initViews.
	 */
	private String type = "";
	private LinearLayout newedit;
	/**
	 * The newpassword value from the user JSON. It stays "" in login mode or when parsing fails.
	 * Because "" is not "null", that case takes the modify path.
	 */
	private String isSetPay = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_paypass);
		initViews();
	}

	private void initViews() {
		type = getIntent().getStringExtra("type");
		
		newedit = (LinearLayout) findViewById(R.id.change_edit1);
		mOldpass = (EditText) findViewById(R.id.oldpass);
		mNewpass = (EditText) findViewById(R.id.newpass);
		mPassconfirm = (EditText) findViewById(R.id.passconfirm);
		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		
		// type picks the title and hints before anything else on the screen is used.
		if(type.equals("pay")){
			initTopBarForLeft(getString(R.string.title_pay_pass));
			
			String json = getIntent().getStringExtra("userjson");
			pose(json);
			
		}else if(type.equals("word")){
			initTopBarForLeft(getString(R.string.title_password));
			mOldpass.setHint(R.string.please_input_oldlog_password);
			mNewpass.setHint(R.string.please_input_newlog_password);
			mPassconfirm.setHint(R.string.please_confirm_input_password);
		}else{
			Toast.makeText(this, R.string.Toast_unknown_Exception, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * getString returns a JSON null as the text "null", which is why the check below compares
	 * against that string.
	 */
	private void pose(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			isSetPay = jsonObject.getString("newpassword");
			if(!isSetPay.equals("null")){
				mOldpass.setHint("请输入原提现密码");
				mNewpass.setHint("请输入新提现密码");
			}else{
				newedit.setVisibility(View.GONE);
				mNewpass.setHint("请输入提现密码");
			}
			mPassconfirm.setHint("请确认提现密码");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void changePass() {
		String oldpassStr = mOldpass.getText().toString().trim();
		String newpassStr = mNewpass.getText().toString().trim();
		String confirmStr = mPassconfirm.getText().toString().trim();

		if (newpassStr.isEmpty() || "".equals(newpassStr)) {
			Toast.makeText(this, R.string.toast_error_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Requires 5 to 15 letters or digits, not all digits and not all letters. For example,
		// "abc12" passes, while "12345", "abcde" and "ab1" fail.
		String passRegex = "(?!^[0-9]*$)(?!^[a-zA-Z]*$)^([a-zA-Z0-9]{5,15})$";
		// The confirmation must meet the same rule before equality is checked. A confirmation in
		// the wrong format therefore shows the format error, not the mismatch message.
		if (newpassStr.matches(passRegex) && confirmStr.matches(passRegex)) {
			if (!newpassStr.equals(confirmStr)) {
				Toast.makeText(this, R.string.Not_Twice_PassWord_Same, Toast.LENGTH_SHORT).show();
			}else {
				if(type.equals("word")){
					wordChange(newpassStr,oldpassStr);
				}else if(type.equals("pay")){
						// When a withdrawal password exists, the old password is required. If it
						// is empty, no request is sent and no message is shown.
						if(!isSetPay.equals("null")){
							if(!oldpassStr.isEmpty() && !"".equals(oldpassStr)){
								System.out.println("testchangepasswd!!!");
								changePay(newpassStr, oldpassStr);
							}
						}else{
							// With no existing withdrawal password, only the new one is sent.
							setPay(newpassStr);
						}
				}
			}
		} else {
			Toast.makeText(this, R.string.toast_error_username_wrong, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void changePay(String newword,String oldword){
		// http takes the old password first.
		http(oldword,newword);
	}
	
	/**
	 * Posts the withdrawPwdModify action with the old and new passwords, using the shared session
	 * cookies when there are any.
	 */
	private void http(String oldword,String newword){
		String url = "https://www.lending-site.example/Mobile/Member/security";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "withdrawPwdModify");
		params.addBodyParameter("oldPassword", oldword);
		params.addBodyParameter("newPassword", newword);
		
		if(BorrowApplication.getInstance().getCookieStore() != null){
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "修改提现密码"+json);
				if(json != null){
					runOnUiThread(new JudgeWordSuccess(json));
				}else {
					// A null body goes to handler message 1, so the network-error toast shows on
					// the main thread.
					handler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				 
			}
		});
	}
	
	private void showErrTips(){
		Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
	}
	private void setPay(String newword){
		httpSetPay(newword);
	}
	
	/**
	 * Same request shape as http, but with the withdrawPwdSet action and only the new password.
	 */
	private void httpSetPay(String newword){		
		String url = "https://www.lending-site.example/Mobile/Member/security";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "withdrawPwdSet");
		params.addBodyParameter("password", newword);
		
		if(BorrowApplication.getInstance().getCookieStore() != null){
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "修改提现密码"+json);
				if(json != null){
					runOnUiThread(new JudgeWordSuccess(json));
				}else {
					handler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				
			}
		});
	}
	
	
	/**
	 * Only message 1 is handled. Returning false lets the message also reach the handler's default
	 * handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showErrTips();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Both passwords are sent as MD5 hashes from MD5.getMD5Str. The HttpUtil.post result is used
	 * directly, so the call runs on its own thread. Its outcome reaches the UI thread through
	 * runOnUiThread or the handler.
	 */
	private void wordChange(final String newword,final String oldword){
		new Thread() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("username", BorrowApplication.getInstance().getCurrentUser().getUsername());
				map.put("oldpass", MD5.getMD5Str(oldword));
				map.put("newpass", MD5.getMD5Str(newword));
				String json = HttpUtil.post(Constants.WEB_SERVER + "updateLoginPwd.do", map);
				if(json != null){
					runOnUiThread(new JudgeWordSuccess(json));
				}else {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View view) {
		if (view == mSubmit) {
			changePass();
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
	 * Expects a boolean "success". True shows a toast and closes the screen. False shows the
	 * server's errmsg and clears all three fields for a retry. Malformed JSON only prints a stack
	 * trace.
	 */
	private class JudgeWordSuccess implements Runnable{
		
		private String mJson;
		
		public JudgeWordSuccess(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				boolean state = jsonObject.getBoolean("success");
				if (state) {
					Toast.makeText(ChangePassActivity.this, R.string.Update_PassWord_Succeed, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					String errmsg = jsonObject.getString("errmsg");
					Toast.makeText(ChangePassActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					mOldpass.setText("");
					mNewpass.setText("");
					mPassconfirm.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Page name passed to the analytics page start and end calls.
	 */
	private final String mPageName = "ChangePassActivity";
	
}
