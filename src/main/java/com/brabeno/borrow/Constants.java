/*
 * Central string and flag values shared across the app: storage keys for saved credentials,
 * broadcast action names, server base addresses, payment merchant values, a fee amount and
 * booleans for list-row decoration.
 */
package com.brabeno.borrow;

public class Constants {
	
	/** 用户名，密码的存储键 **/
	public static final String USER_NAME             = "BRABENO.USER_NAME";
	/**
	 * These are storage keys, not credentials, so any code that reads or writes the saved user
	 * name and password must use these same strings.
	 */
	public static final String USER_PASS             = "BRABENO.USER_PASS";
	
	/** 广播监听 Action **/
	public static final String NOTIFY_SHAKE          = "com.brabeno.monetary.NOTIFY_SHAKE";
	public static final String NOTIFY_VOICE          = "com.brabeno.monetary.NOTIFY_VOICE";
	/** 服务器端统一地址 **/
	public static final String WEB_SERVER            = "https://203.0.113.10/dcs/app/";
	/**
	 * Further server bases. ProjectAdapter appends its project-detail path to WEB_SERVER_B_NEW.
	 */
	public static final String WEB_SERVER_B			 = "https://api.lender.example/";
	public static final String WEB_SERVER_B_NEW      = "https://www.lender-mobile.example/Mobile/";
	public static final String WEB_GET_CODE 		 = "https://code.lender.example/";
	/** 支付商户号、终端号与密钥 **/
	public static final String BF_MERCHANT_ID        = "MERCHANT_ID_PLACEHOLDER";
	public static final String BF_TERMINAL_ID        = "TERMINAL_ID_PLACEHOLDER";
	public static final String BF_KEY     	         = "BF_KEY_PLACEHOLDER";
	
	/** 支付费用 **/
	public static final String FEE                   = "0";
	/** 列表项是否显示箭头、分割线 **/
	public static final boolean SELF_HAS_ARROW       = true;
	public static final boolean SELF_HAS_LINE        = true;
	public static final boolean SELF_NOT_ARROW       = false;
	public static final boolean SELF_NOT_LINE        = false;
	
}
