/*
 * Plain holder for a code, a message and a sign string, with no checks; all three stay null until
 * set.
 */
package com.brabeno.borrow.bean;

public class BFCode {

	private String code;
	private String msg;
	private String sign;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
