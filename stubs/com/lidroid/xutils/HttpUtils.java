// Stand-in for xUtils 2's HTTP part (not served by any registry here): a small replacement that
// really sends the request with HttpURLConnection on a worker thread (POST fields form-encoded in
// UTF-8), reads and updates the configured cookie store, and calls back on the main thread:
// onSuccess with the body, onFailure on an exception or a non-2xx status. The URL goes through
// HttpUtil.serverUrl (the borrow.server setting).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.brabeno.borrow.utils.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	private CookieStore cookieStore;
	private Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	public void configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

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
		HttpURLConnection conn = null;
		try {
			URI uri = URI.create(HttpUtil.serverUrl(url));
			conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (cookieStore != null) {
				StringBuilder cookie = new StringBuilder();
				for (HttpCookie c : cookieStore.getCookies()) {
					if (cookie.length() > 0)
						cookie.append("; ");
					cookie.append(c.getName()).append('=').append(c.getValue());
				}
				if (cookie.length() > 0)
					conn.setRequestProperty("Cookie", cookie.toString());
			}
			if (method == HttpMethod.POST) {
				StringBuilder form = new StringBuilder();
				if (params != null) {
					for (String[] p : params.getBodyParams()) {
						if (form.length() > 0)
							form.append('&');
						form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
					}
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (cookieStore != null) {
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
						continue;
					for (String value : header.getValue()) {
						for (HttpCookie c : HttpCookie.parse(value))
							cookieStore.add(uri, c);
					}
				}
			}
			if (code < 200 || code >= 300)
				throw new HttpException(code, conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			in.close();
			return bos.toString("UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
