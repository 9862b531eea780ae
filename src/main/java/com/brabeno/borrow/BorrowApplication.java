/*
 * Holds process-wide state: a static instance set in onCreate, the signed-in user, a shared
 * parameter map, a sign-in flag and one cookie store. Image loading is set up once at start so
 * that every image address passes through HttpUtil.serverUrl before download. The cookie store is
 * read by HttpUtil requests and handed to xUtils in BindBankActivity. SettingActivity empties it
 * at sign-out, and getCookie turns it into a header string for WebActivity.
 */
package com.brabeno.borrow;

import android.app.Application;
import android.content.Context;

import com.brabeno.borrow.bean.User;
import com.brabeno.borrow.utils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.Map;

public class BorrowApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null for anything that runs before the
	 * application is created.
	 */
	private static BorrowApplication mInstance;

	private User mUser;
	private Map<String, Object> mParams;
	private boolean mSignIn;
	/** The one cookie store that every request of the app carries (HttpUtil and HttpUtils). */
	private CookieStore mCookieStore = new CookieManager(null, CookiePolicy.ACCEPT_ALL).getCookieStore();

	public static BorrowApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// The ImageLoader singleton must be initialised before any display call, so this happens
		// at process start.
		initImageLoader(this);
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new BaseImageDownloader(context) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// Sends the image address through the same server override as the HTTP
						// calls; with no override set, the address is passed on unchanged.
						return super.getStreamFromNetwork(HttpUtil.serverUrl(imageUri), extra);
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}

	public User getCurrentUser() {
		return mUser;
	}

	public void setCurrentUser(User user) {
		mUser = user;
	}

	public Map<String, Object> getProjectParams() {
		return mParams;
	}

	public void setProjectParams(Map<String, Object> params) {
		mParams = params;
	}

	public boolean isSignIn() {
		return mSignIn;
	}

	public void setSignIn(boolean signIn) {
		mSignIn = signIn;
	}

	public CookieStore getCookieStore() {
		return mCookieStore;
	}

	/** The cookies as one Cookie header value, "a=b; c=d", for the WebView. */
	public String getCookie() {
		// The separator goes only before the second and later pairs, so there is no leading "; ".
		// An empty store gives "". Only name and value are written, so domain and path are dropped
		// and every stored cookie is included.
		StringBuilder sb = new StringBuilder();
		for (HttpCookie cookie : mCookieStore.getCookies()) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}
}
