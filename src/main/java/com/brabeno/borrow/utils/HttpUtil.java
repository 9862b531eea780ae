/*
 * Makes blocking HTTP requests with HttpURLConnection and shares the session with the rest of the
 * app through BorrowApplication's cookie store. post, postRequest, getRequest and sendGETRequest
 * all go through request, which turns any error into null, and then through send. send rewrites
 * the address with serverUrl, attaches the stored cookies and writes an optional form body. It
 * then reads Set-Cookie headers back into the store and returns the body decoded as UTF-8. Form
 * bodies come from encode. Every call blocks, so callers must run it off the main thread.
 */
package com.brabeno.borrow.utils;

import com.brabeno.borrow.BorrowApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtil {

	/**
	 * With the system property borrow.server set (e.g. http://127.0.0.1:18089), the URL goes
	 * to that base keeping its path and query; unset, the URL is returned as it is.
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty("borrow.server");
		// A null or empty property means no override.
		if (base == null || base.length() == 0)
			return url;
		URI uri = URI.create(url);
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		if (uri.getRawQuery() != null)
			path = path + "?" + uri.getRawQuery();
		return base + path;
	}

	public static String post(String url, Map<String, Object> map) {
		return request("POST", url, encode(map));
	}

	public static String postRequest(String url, Map<String, Object> map) {
		return request("POST", url, encode(map));
	}

	public static String getRequest(String url) {
		return request("GET", url, null);
	}

	/**
	 * params must already be encoded and are appended after "?" as given; url "u" with "a=1&b=2"
	 * gives "u?a=1&b=2".
	 */
	public static String sendGETRequest(String url, String params) {
		return request("GET", url + "?" + params, null);
	}

	public static String encode(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs come out in the map's iteration order. Values pass through String.valueOf, so
			// null becomes "null". URLEncoder turns spaces into "+", so account "a b" gives
			// "account=a+b".
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			// Any exception, including a null map, ends the loop; the pairs built so far are
			// returned, or "" if there were none.
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** Sends the request with the application's cookies; returns the body, or null on failure. */
	private static String request(String method, String url, String body) {
		try {
			// If the application instance is still null, the resulting exception is caught below
			// like any other failure.
			return send(method, url, body, BorrowApplication.getInstance().getCookieStore());
		} catch (Exception e) {
			// Timeouts, non-2xx statuses and bad addresses all end here; callers only see null and
			// must check for it.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the request (a form body when body isn't null) carrying the store's cookies, keeps the
	 * cookies the answer sets, and returns the body; fails on a status other than 2xx.
	 */
	public static String send(String method, String url, String body, CookieStore store) throws IOException {
		// The same rewritten URI is used to connect and as the key for stored cookies, so cookies
		// are filed under the address actually contacted.
		URI uri = URI.create(serverUrl(url));
		HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
		try {
			conn.setRequestMethod(method);
			// Allows 10 seconds each for connecting and for waiting on data.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			StringBuilder cookie = new StringBuilder();
			// A null store means no cookies are sent and none are kept. Otherwise every stored
			// cookie is sent, whatever its domain or path.
			for (HttpCookie c : store == null ? new ArrayList<HttpCookie>() : store.getCookies()) {
				if (cookie.length() > 0)
					cookie.append("; ");
				cookie.append(c.getName()).append('=').append(c.getValue());
			}
			if (cookie.length() > 0)
				conn.setRequestProperty("Cookie", cookie.toString());
			// With no body, nothing is written and only the method and headers go out.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				// The stream is closed before getResponseCode so the whole body is sent first.
				out.close();
			}
			// Headers are read for every status, so cookies set on an error answer are still
			// stored.
			int code = conn.getResponseCode();
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// The header map can hold a null key for the status line; equalsIgnoreCase(null)
				// is false, so that entry is skipped.
				if (store == null || !"Set-Cookie".equalsIgnoreCase(header.getKey()))
					continue;
				for (String value : header.getValue()) {
					// One header value can parse into several cookies; a malformed value throws
					// IllegalArgumentException, which request catches.
					for (HttpCookie c : HttpCookie.parse(value))
						store.add(uri, c);
				}
			}
			// Checked only after cookies are stored; a 302 or 500, for example, throws here.
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			in.close();
			// Decoded as UTF-8 whatever charset the answer declares.
			return bos.toString("UTF-8");
		} finally {
			// Runs on both success and failure, releasing the connection.
			conn.disconnect();
		}
	}
}
