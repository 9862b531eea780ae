package com.brabeno.borrow.interfaces;

import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 注册
 *
 */
public interface IRegister {
	
	/**
	 * 注册
	 * @param username	用户名
	 * @param password	密码
	 * @param mobile	手机号
	 * @param code	手机验证码
	 * @param referrer	推荐人
	 * @param callBack	回调
	 */
	public void registe(String username, String password, String mobile, String code, String referrer, final RequestCallBack<String> callBack);

}
