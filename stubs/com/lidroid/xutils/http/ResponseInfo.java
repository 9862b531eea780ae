// Stand-in for xUtils 2's HTTP part (not served by any registry here): the answer handed to
// RequestCallBack.onSuccess; result holds the body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the body; xUtils 2 also gives the status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
