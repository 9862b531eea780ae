// Stand-in for xUtils 2's HTTP part (not served by any registry here): a small replacement that
// really sends the request with HttpURLConnection on a worker thread (POST fields form-encoded in
// UTF-8), reads and updates the configured cookie store, and calls back on the main thread:
// onSuccess with the body, onFailure on an exception or a non-2xx status. It hands the request
// on to the app's HttpUtil.send (which also applies the borrow.server setting).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.brabeno.borrow.utils.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.net.CookieStore;
import java.util.HashMap;

public class HttpUtils {

	private CookieStore cookieStore;
	private Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	/**
	 * Takes a java.net CookieStore and returns nothing, whereas xUtils 2 takes Apache's
	 * CookieStore and returns the HttpUtils.
	 */
	public void configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, whereas xUtils 2's send returns an HttpHandler that can cancel the request.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread() {
			public void run() {
				try {
					final String body = request(method, url, params);
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private String request(HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			String form = method == HttpMethod.POST
					? HttpUtil.encode(params == null ? new HashMap<String, Object>() : params.getBodyParams()) : null;
			return HttpUtil.send(method.name(), url, form, cookieStore);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
}
