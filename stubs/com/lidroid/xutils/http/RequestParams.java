// Stand-in for xUtils 2's HTTP part (not served by any registry here): the form fields of a
// POST, sent form-encoded in UTF-8 by HttpUtils.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

	public void addBodyParameter(String name, String value) {
		// A repeated name overwrites the earlier value here; xUtils 2 keeps both pairs.
		bodyParams.put(name, value);
	}

	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}
}
