// Stand-in for xUtils 2's HTTP part (not served by any registry here): the failure handed to
// RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Wraps only a cause; xUtils 2's HttpException also carries an exception code.
 */
public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
