/*
 * Shows a web page in an in-app WebView, using the title, url and uid from the starting Intent.
 * The uid is appended as a query and the address passes through HttpUtil.serverUrl. The app's
 * cookies are copied into the WebView's cookie manager for that address before loading, so the
 * page opens in the same session as the native requests.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;

/**
 * 网页：标题和地址由启动方给出
 */
public class WebActivity extends BaseActivity {

	private final String mPageName = "WebActivity";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initTopBarForLeft(getIntent().getStringExtra("title"));
		// For example, url "/page" and uid "7" become "/page?uid=7" before serverUrl applies any
		// server override.
		String url = HttpUtil.serverUrl(getIntent().getStringExtra("url") + "?uid="
				+ getIntent().getStringExtra("uid"));
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Set before loadUrl, so the first page request already carries the session cookies.
		cookieManager.setCookie(url, BorrowApplication.getInstance().getCookie());
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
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
