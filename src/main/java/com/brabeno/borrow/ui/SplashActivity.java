/*
 * Shows the launch screen for three seconds and then opens HomeActivity. Meanwhile it tries to
 * sign in with the account name and password saved in default shared preferences. autoLogin posts
 * them on a background thread and passes any non-null reply to SwitchResult on the UI thread. On
 * success SwitchResult fills a User, stores it in BorrowApplication with the signed-in flag and
 * starts NotificationUtil; otherwise it opens LoginActivity. The timer and the login run
 * independently of each other.
 */
package com.brabeno.borrow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.User;
import com.brabeno.borrow.utils.HttpUtil;
import com.brabeno.borrow.utils.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = this;
		// 设置友盟统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// The message is posted before autoLogin, so the three-second timer starts whether or not
		// a login is attempted.
		handler.sendEmptyMessageDelayed(1, 3000);
		autoLogin();
	}

	private void autoLogin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String user = sp.getString(Constants.USER_NAME, "");
		final String pass = sp.getString(Constants.USER_PASS, "");
		// A login is attempted only when both saved values are non-empty.
		if (!(pass.equals("") || user.equals(""))) {
			new Thread() {
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("account", user);
					map.put("password", pass);

					String json = HttpUtil.post("https://www.lending-app.example/Mobile/User/dologin",
							map);
					Log.e("INFO", "登录 " + json);
					// A null reply is dropped without telling the user.
					if (json != null) {
						// The reply is handed to runOnUiThread because SwitchResult shows toasts
						// and starts activities, which must happen on the main thread.
						SplashActivity.this.runOnUiThread(new SwitchResult(
								json));
					}
				};
			}.start();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 到主页
				startActivity(new Intent(SplashActivity.this, HomeActivity.class));
				finish();
				break;
			default:
				break;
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

	private class SwitchResult implements Runnable {
		private String mJson;
		public SwitchResult(String json) {
			mJson = json;
		}
		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				// A missing success key throws JSONException, which leads to the internal-error
				// toast.
				boolean state = jsonObject.getBoolean("success");
				if (state) {
					JSONObject jsonUser = jsonObject.getJSONObject("info");
					User user = new User();
					user.setAvatar(jsonUser.getString("uid"));
					user.setIntegral(jsonUser.getDouble("fund"));
					user.setNickname(jsonUser.getDouble("frzbal"));
					user.setUsername(jsonUser.getDouble("avlbal"));
					BorrowApplication.getInstance().setCurrentUser(user);
					BorrowApplication.getInstance().setSignIn(true);
					new NotificationUtil(mContext, PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.USER_NAME, "")).start();
				} else {
					Toast.makeText(SplashActivity.this, "密码错误请重新登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SplashActivity.this, "内部错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Context mContext;

	private final String mPageName = "SplashActivity";
	
}
