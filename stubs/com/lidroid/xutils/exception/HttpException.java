// Stand-in for xUtils 2's HTTP part (not served by any registry here): the failure handed to
// RequestCallBack.onFailure, carrying the HTTP status (0 when no answer came).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
