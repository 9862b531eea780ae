/*
 * Loads a recharge page in a WebView, with a URL built from the amount extra and a value taken
 * from the current user, and starts a background GET of the same URL. onCreate copies the
 * application's stored cookie into a static field for synCookies, builds mUrl, and loads it
 * through HttpUtil.serverUrl. It then sends GET_STATUS to the handler, which starts a thread
 * running getRechargeStatus. Back presses step through the WebView's history before leaving the
 * screen.
 */
package com.brabeno.borrow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.User;
import com.brabeno.borrow.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeWebActivity extends BaseActivity {

	private WebView mWebView;
	private String mTitle;
	private String mUrl;
	private final String mPageName = "RechargeWebActivity";
	/**
	 * Static so the static synCookies can read it; it holds whatever the application returned
	 * during the latest onCreate.
	 */
	private static String cookies;
	private String hjdurl="https://www.recharge-site.example/Mobile/Member/recharge";
	private String url="https://paytest.baofoo.com/baofoo-custody/custody/recharge.do";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		cookies = BorrowApplication.getInstance().getCookie();

		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		User user = BorrowApplication.getInstance().getCurrentUser();

		String uid = user.getAvatar();
		String TransAmt = getIntent().getStringExtra("TransAmt");
		String value="{TransAmt="+TransAmt+",uid="+uid+"}";
		// Parameters are appended directly, e.g. amount 100 and uid 7 give the base address
		// followed by ?TransAmt=100&uid=7.
		mUrl =hjdurl+"?"+"TransAmt="+TransAmt+"&uid="+uid;

		initTopBarForLeft(mTitle);
		mWebView = (WebView) findViewById(R.id.webView);

		mWebView.loadUrl(HttpUtil.serverUrl(mUrl));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Removes the JavaScript interface of this name, which older WebView builds register by
		// themselves, so page scripts cannot reach it.
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		webSettings.setSupportZoom(true);
		// Setting any WebViewClient keeps link navigation inside this WebView instead of handing
		// it to an external browser.
		mWebView.setWebViewClient(new WebViewClient() {

		});
		handler.sendEmptyMessage(GET_STATUS);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while the WebView has history; otherwise the default
		// handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置cookies
	 * @param context
	 * @param url
	 */
	public static void synCookies(Context context, String url) {
		// Drops existing session cookies, sets the saved cookie string for the given url, then
		// syncs. The cookies field is filled only by onCreate, so this relies on an instance
		// having been created first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(url, cookies);
		CookieSyncManager.getInstance().sync();
	}

	private static final int GET_STATUS = 1;

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread; GET_STATUS starts one background status request. Returning
			// false lets the Handler's own handleMessage run as well.
			switch (msg.what) {
				case GET_STATUS:
					getRechargeStatus();
					break;
			}
			return false;
		}
	});

	private void getRechargeStatus() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a fresh thread so the network call stays off the main thread; a
				// JSONException from parsing is only printed.
				String json = HttpUtil.getRequest(mUrl);
				try {
					JSONObject jObj = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
