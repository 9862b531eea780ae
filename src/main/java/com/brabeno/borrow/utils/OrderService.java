/*
 * Creates a payment order for a recharge amount and opens the payment SDK's screen for it, running
 * as an AsyncTask tied to RechargeMoneyActivity. onPreExecute shows a dialog the user cannot
 * cancel. doInBackground builds and signs the order fields in getParams, posts them in
 * submitBuyRequest and keeps the returned order number and state. onPostExecute closes the dialog,
 * then either launches BaofooPayActivity with that number or shows the failure text held in msg.
 * The Integer parameters passed to execute are never read.
 */
package com.brabeno.borrow.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.baofoo.sdk.BaofooPayActivity;
import com.brabeno.borrow.ui.RechargeMoneyActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderService extends AsyncTask<Integer, Void, Map<String, Object>> {

	private AlertDialog dialog;
	private RechargeMoneyActivity mActivity;
	/**
	 * The calling activity receives the payment outcome under this request code.
	 */
	public static final int REQUEST_CODE_BAOFOO_SDK = 100;
	private static final String PAY_URL = "https://tgw.baofoo.com/paysdk/index";
	/**
	 * Set only when doInBackground catches an exception; it is then appended to the failure dialog
	 * text.
	 */
	private String msg = "";
	private String mPrice;
	private static final String ORDER_STATE = "order_state";
	private static final String ORDER_NO = "order_no";

	public OrderService(RechargeMoneyActivity activity, String price) {
		this.mActivity = activity;
		mPrice = price;
	}

	protected void onPreExecute() {
		Log.i("orderService", "onPreExecute");
		dialog = new AlertDialog(mActivity) {
		};
		dialog.setMessage("正在创建宝付支付订单");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Map<String, Object> doInBackground(Integer... params) {
		// 商业参数
		Log.i("orderService", "doInBackground");
		Map<String, Object> submitBuyRequest = new HashMap<String, Object>();
		try {
			// mPrice is a decimal amount in yuan, and a non-numeric string throws here and ends in
			// the failure dialog. Any exception in this block leaves the returned map empty.
			BigDecimal OrderMoney = new BigDecimal(mPrice); // 订单支付金额
			String MemberID = "YOUR_MEMBER_ID"; // 请输入商户号
			String TerminalID = "YOUR_TERMINAL_ID"; // 请输入终端号
			String Md5Key = "YOUR_MD5_KEY"; // 请输入Md5Key

			submitBuyRequest.putAll(submitBuyRequest(getParams(MemberID,
					TerminalID, Md5Key, OrderMoney)));
		} catch (Exception e) {
			e.printStackTrace();
			msg = e.toString();
		}

		return submitBuyRequest;
	}

	@Override
	protected void onPostExecute(Map<String, Object> map) {
		Log.i("orderService", "onPostExecute");
		dialog.dismiss();
		// A failed request leaves the map empty, so this lookup gives null, and the null check
		// routes that case to the failure branch instead of unboxing it.
		Boolean orderstate = (Boolean) map.get(ORDER_STATE);
		if (orderstate != null && orderstate) { // 判断订单状态
			Intent payintent = new Intent(mActivity, BaofooPayActivity.class);
			payintent.putExtra("PAY_TOKEN", String.valueOf(map.get(ORDER_NO)));
			payintent.putExtra("PAY_BUSINESS", true);
			mActivity.startActivityForResult(payintent, REQUEST_CODE_BAOFOO_SDK);
		} else {
			AlertDialog msgdialog = new AlertDialog(mActivity) {
			};
			msgdialog.setMessage("创建订单失败 " + msg);
			msgdialog.show();
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param params
	 * @return
	 * @throws JSONException
	 */
	private Map<String, Object> submitBuyRequest(Map<String, Object> params)
			throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		// A null or non-JSON response, or a missing orderno or orderstate key, throws here and is
		// caught by doInBackground.
		String json = HttpUtil.postRequest(PAY_URL, params);
		JSONObject jsonObject = new JSONObject(json);
		map.put(ORDER_NO, jsonObject.getString("orderno"));
		map.put(ORDER_STATE, jsonObject.getBoolean("orderstate"));
		return map;
	}

	/**
	 * 
	 * @param MemberID
	 *            商户号
	 * @param TerminalID
	 *            分配终端号
	 * @param Md5Key
	 *            商户密钥
	 * @param OrderMoney
	 *            交易金额(单位：元)
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> getParams(String MemberID, String TerminalID,
			String Md5Key, BigDecimal OrderMoney) throws Exception {
		// 参数准备-商户订单号
		String TransID = String.valueOf(new Date().getTime());
		// 参数准备-商户后台通知地址
		String NotifyUrl = "http://tgw.baofoo.com/testPage/server/4.0/ok/1"; // 商户后台通知地址
		// 参数准备-商户页面即时通知地址
		String PageUrl = ""; // 商户页面即时通知地址
		// 参数准备-付款人银行标识
		String PayID = "";
		String KeyType = "1";
		// 商品名称
		String CommodityName = URLEncoder.encode("宝付测试商品", "utf-8");
		// 商品数量
		String CommodityAmount = "1";

		// 页面参数控制-用户标识
		String UserName = URLEncoder.encode("baofoo", "utf-8");
		// 页面参数控制-其他信息
		String AdditionalInfo = URLEncoder.encode("helloworld", "utf-8");

		// 参数准备-商户订单转账日期
		String TradeDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
				.format(new Date());
		// 通知类型
		String noticeType = "0";
		// 对MD5类型进行签名(商户号|支付方式ID|交易日期|商户订单号(唯一)|订单金额(分为单位)|商户前台通知URL|商户后台通知URL|通知类型|商户密钥)
		String key = MemberID + '|' + PayID + '|' + TradeDate + '|' + TransID
				+ '|' + OrderMoney.multiply(new BigDecimal("100")).intValue()
				+ '|' + PageUrl + '|' + NotifyUrl + '|' + noticeType + '|'
				+ Md5Key;
		// The signed string carries the amount in fen. For example, "12.34" times 100 gives 1234,
		// and intValue drops any further fraction, so "12.345" also gives 1234. PageUrl and
		// NotifyUrl enter the signature unencoded, which is why the URL-encoding below must stay
		// after this line.
		String Signature = MD5.getLowerCase(key);

		// 页面参数控制-支付成功即时通知地址
		PageUrl = URLEncoder.encode(PageUrl, "utf-8");
		// 订单结果异步通知地址
		NotifyUrl = URLEncoder.encode(NotifyUrl, "utf-8");

		// 参数准备-版本号
		String InterfaceVersion = "4.0";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PayID", PayID);
		params.put("MemberID", MemberID);
		params.put("TerminalID", TerminalID);
		params.put("TradeDate", TradeDate);
		// This must match the amount inside the signature, so both values come from the same
		// multiply and intValue.
		params.put("OrderMoney", String.valueOf(
				OrderMoney.multiply(new BigDecimal("100")).intValue()));
		// TransID, the current time in milliseconds, is the merchant order number, so two orders
		// created in the same millisecond would share it.
		params.put("TransId", TransID);
		params.put("ReturnUrl", NotifyUrl);
		params.put("PageUrl", PageUrl);
		params.put("KeyType", KeyType); // 加密类型
		params.put("Signature", Signature); // 签名
		params.put("CommodityName", CommodityName); // 页面自定义参数
		params.put("CommodityAmount", CommodityAmount); // 页面自定义参数
		params.put("UserName", UserName); // 页面自定义参数
		params.put("AdditionalInfo", AdditionalInfo); // 页面自定义参数
		params.put("InterfaceVersion", InterfaceVersion); // 页面自定义参数
		params.put("noticeType", noticeType); // 通知类型

		return params;
	}
}
