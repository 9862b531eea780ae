/*
 * Collects a real name and ID card number, checks them locally, submits them for real-name
 * verification, then opens the authorization web page. onResume parses the "userjson" extra each
 * time the screen returns: it shows the verified card when status is "2" and the form otherwise,
 * and keeps uid for the later authorization step. A click runs GetAuthInfo, which either toasts a
 * format error or posts through http. The reply is parsed on the UI thread by GetVirify, and
 * network or parse failures all end in handler message 1, a network-error toast.
 */
package com.brabeno.borrow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdentityActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String Tag = "AutonymAuthActivity";
	private final String mPageName = "BindIdentityActivity";
	
	private TextView Autony_Auth_Current_Value;
	private EditText Autonym_Auth_Name, Autonym_Auth_Card;
	private Button Autonym_Auth_Button_Next;
	private LinearLayout Auth_Forms_RootView, Auth_Current_RootView;

	private String UserJson;
	/**
	 * Empty until onResume has parsed the user JSON; auth passes it on to the web page.
	 */
	private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autonym_auth);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft(getString(R.string.title_autonym_auth));
		Autony_Auth_Current_Value = (TextView) this.findViewById(R.id.Autony_Auth_Current_Value);
		Autonym_Auth_Name = (EditText) this.findViewById(R.id.Autonym_Auth_Name);
		Autonym_Auth_Card = (EditText) this.findViewById(R.id.Autonym_Auth_Card);
		Autonym_Auth_Button_Next = (Button) this.findViewById(R.id.Autonym_Auth_Button_Next);
		Autonym_Auth_Button_Next.setOnClickListener(this);
		Auth_Forms_RootView = (LinearLayout) this.findViewById(R.id.Auth_Forms_RootView);
		Auth_Current_RootView = (LinearLayout) findViewById(R.id.Auth_Current_RootView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Autonym_Auth_Button_Next:
			GetAuthInfo();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
		// Re-read on every resume, so the shown state always follows the extras the activity was
		// started with.
		UserJson = (String) this.getIntent().getExtras().get("userjson");
		if (UserJson != null) {
			try {
				JSONObject jsonObject = new JSONObject(UserJson);
				String status = jsonObject.getString("status");
				String idcard = jsonObject.getString("idcard");
				uid = jsonObject.getString("uid");
				// Status "2" counts as already verified, so the stored card number is shown and
				// the form hidden; any other status hides the current-value row instead.
				if (status.equals("2")) {
					Autony_Auth_Current_Value.setText(idcard);
					Auth_Forms_RootView.setVisibility(View.GONE);
				} else {
					Auth_Current_RootView.setVisibility(View.GONE);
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

	private void GetAuthInfo() {
		final String Auth_Card = Autonym_Auth_Card.getText().toString().trim();
		final String Auth_Name = Autonym_Auth_Name.getText().toString().trim();
		// The name must consist only of characters from the two listed CJK ranges, so spaces,
		// Latin letters or a middle dot are rejected.
		String chinese = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
		// matches() needs the whole string, so a card is accepted only at 15 characters (14 digits
		// plus one letter or digit) or 18 characters (17 digits plus one); e.g. 17 digits followed
		// by X passes.
		String IDCard = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
		if (Auth_Card.equals("") || Auth_Name.equals("") || !Auth_Name.matches(chinese)
				|| !Auth_Card.matches(IDCard)) {
			// Any failed check only shows the error toast, and nothing is sent.
			runOnUiThread(new toastVirity());
		} else {
			http(Auth_Card, Auth_Name);
		}
	}

	/**
	 * 提交实名认证信息
	 * 
	 * @param theNum
	 * @param theName
	 */

	private void http(String theNum, String theName) {
		String url = "https://www.portal.example/Mobile/Member/quickreg";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("theNum", theNum);
		params.addBodyParameter("theName", theName);
		// The application's cookie store is attached when present, so the request carries the
		// application's stored cookies.
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		// A transport failure and an empty body both end in handler message 1; a non-null body
		// goes to GetVirify on the UI thread.
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				Log.e("INFO", "绑定身份证  -------------");
				if (json != null) {
					runOnUiThread(new GetVirify(json));
				} else {// json返回失败
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	private void showErrTips() {
		Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showErrTips();
				break;
			}
			return false;
		}
	});

	private class toastVirity implements Runnable {
		@Override
		public void run() {
			Toast.makeText(BindIdentityActivity.this,
					R.string.toast_input_name_iscard_error,
					Toast.LENGTH_SHORT).show();

		}
	}

	// 身份证绑定成功提示
	private class toastBindIdentity implements Runnable {
		@Override
		public void run() {
			Toast.makeText(BindIdentityActivity.this,
					R.string.toast_bindIdentity_success,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 解析实名认证结果
	 * 
	 * @ClassName: GetVirify
	 * 
	 */
	private class GetVirify implements Runnable {
		private String mJson;

		public GetVirify(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			try {
				parseData(mJson);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}

		private void parseData(String json) throws JSONException {
			JSONObject jsonObject = new JSONObject(json);
			boolean issuccess = false;
			// A missing or null success field counts as failure; errmsg is read with optString, so
			// a missing message gives an empty toast rather than an exception.
			if (!(jsonObject.isNull("success"))) {
				issuccess = jsonObject.getBoolean("success");
			}
			if (issuccess) {
				Toast.makeText(BindIdentityActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
				// Only a successful verification moves on to authorization, using the uid saved in
				// onResume.
				auth(uid);
			} else {
				Toast.makeText(BindIdentityActivity.this, jsonObject.optString("errmsg"), Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void auth(String uid) {
		String url = "https://www.portal.example/Mobile/Member/userAccrediter";
		// Opens WebActivity with the title, authorization URL and uid as extras, then shows the
		// bind-success toast; this activity itself stays open.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "用户授权");
		intent.putExtra("url", url);
		intent.putExtra("uid", uid);
		startActivity(intent);
		runOnUiThread(new toastBindIdentity());
	}
}
