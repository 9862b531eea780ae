// Stand-in for xUtils 2's HTTP part (not served by any registry here): only the method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST; xUtils 2 also has GET and others.
		 */
		POST
	}
}
