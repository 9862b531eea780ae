/*
 * An Android screen offering two actions: withdraw money and bind a bank card. Every time it
 * resumes, it posts to savebankcard and stores the returned "tname" in a field; this happens
 * through ParseJson on the UI thread. Tapping bind posts to getbankcard and fills two parallel
 * lists from the JSON array. It then opens BindBankActivity with those lists and the stored tname.
 * Tapping withdraw posts to security and hands the raw response to WithdrawActivity. All three
 * requests reuse the application's cookie store when one exists.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.view.NsTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawBindBankActivity extends BaseActivity implements View.OnClickListener  {
	
	private final String mPageName = "WithDrawBindBankActivity";
	
	/**
	 * UserJson keeps the latest security response. tname stays "" until a savebankcard response is
	 * parsed, so a bind tap that comes before that response sends an empty name.
	 */
	private String UserJson,tname = "";
	
	private NsTextView withdraw_rule;
	/**
	 * 提现
	 */
	private RelativeLayout withdraw;
	/**
	 * 绑定银行卡
	 */
	private RelativeLayout bindbank;
	/**
	 *银行卡名称 
	 */
	private List<String> bankNameList = new ArrayList<String>();
	/**
	 * bank代码
	 */
	private List<String> bankBankList = new ArrayList<String>();
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {				
			switch (msg.what) {
			case 1:					
				String json = msg.obj.toString();
				try {
					JSONObject Json = new JSONObject(json);
					tname = Json.getString("tname");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage still run after this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_bindbank);
		initViews();
	}
	
	private void initViews() {
		initTopBarForLeft(getString(R.string.title_withdraw));
		withdraw = (RelativeLayout) this.findViewById(R.id.withdraw_tvunauthorized1);
		withdraw.setOnClickListener(this);
		bindbank = (RelativeLayout) this.findViewById(R.id.withdraw_information_bindbank);
		bindbank.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
		// The request is sent on every resume, so tname is refreshed whenever the screen returns
		// to the foreground.
		http();
	}
	/**
	 *  get savebankcard info(tname)
	 */
	private void http(){
		String url = "https://www.loanapp.example/Mobile/Member/savebankcard";
		HttpUtils utl = new HttpUtils();
		// Session cookies go out only when the application holds a store; otherwise the request is
		// sent without them.
		if(BorrowApplication.getInstance().getCookieStore()!=null){
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {						
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "提现返回的数据"+json);
				// The response is parsed on the UI thread, so tname is written on the same thread
				// that reads it in sendDataToBindBank.
				if(json!=null)
					runOnUiThread(new ParseJson(json));
			}
		});
	}
	
	private class ParseJson implements Runnable{
		private String mJson;
		public ParseJson(String json) {
			this.mJson = json;
		}
		
		
		@Override
		public void run() {
			try {
				JSONObject Json = new JSONObject(mJson);
				// getString throws when the key is missing; the exception is caught here, so tname
				// keeps its previous value.
				tname = Json.getString("tname");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the two layouts stored in initViews.
		if(v==withdraw){
			cash();
		}else if(v==bindbank){
			httpCard();
		}
	}
	
	private void httpCard(){
		String url = "https://www.loanapp.example/Mobile/Member/getbankcard";
		HttpUtils utl = new HttpUtils();
		if(BorrowApplication.getInstance().getCookieStore()!=null){
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {						
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "获取银行卡" + json);
				// An empty response body means no screen is opened.
				if(!json.equals(""))
					runOnUiThread(new sendDataToBindBank(json));
			}
		});
	}
	
	private class sendDataToBindBank implements Runnable{
		private String mJson;
		public sendDataToBindBank(String json) {
			this.mJson = json;
		}
		
		
		@Override
		public void run() {
			try {
				resolveBankData(mJson);
				
				// Pre-sized arrays let toArray fill typed String[] values, which the Intent
				// carries as string-array extras.
				String[] bankNamesArray = new String[bankNameList.size()]; 
				bankNameList.toArray(bankNamesArray);
				String[] bankNamesbankArrays = new String[bankBankList.size()]; 
				bankBankList.toArray(bankNamesbankArrays);
				Intent intent = new Intent(WithDrawBindBankActivity.this, BindBankActivity.class);
				intent.putExtra("type", "ttt");
				intent.putExtra("tname", tname);
				intent.putExtra("bankNamesArray", bankNamesArray);
				intent.putExtra("bankNamesbankArrays", bankNamesbankArrays);		
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
		}
	}
	
	/**
	 * For example, [{"bank":"A1","name":"B"}] yields bankNameList ["B"] and bankBankList ["A1"],
	 * so index i of both lists comes from the same element. If an element lacks either key,
	 * parsing stops with the lists only partly filled.
	 */
	private void resolveBankData(String data) throws JSONException {
		System.out.println(data);
		JSONArray bankArray = new JSONArray(data);
		// Clearing first keeps repeated taps from appending duplicate entries.
		bankNameList.clear();
		bankBankList.clear();
		for(int i = 0;i<bankArray.length();i++){
			JSONObject json = bankArray.getJSONObject(i);
			String bank = json.getString("bank");
			String name = json.getString("name");
			bankNameList.add(name);
			bankBankList.add(bank);
		}
	}

	
	/**
	 * 提现
	 */
	private void cash() {
		httpCash();
	}
	
	/**
	 * get security info and open WithdrawActivity
	 */
	private void httpCash(){
		String url = "https://www.loanapp.example/Mobile/Member/security";
		HttpUtils utl = new HttpUtils();
		if(BorrowApplication.getInstance().getCookieStore()!=null){
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only this request tells the user about a network failure; the other two fail
				// silently.
				Toast.makeText(WithDrawBindBankActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UserJson = responseInfo.result;
				Log.e("INFO", "安全认证信息 "+UserJson);
				// The response is forwarded unparsed under "userjson", and WithdrawActivity
				// interprets it.
				if(UserJson!=null){
					Intent intent = new Intent(WithDrawBindBankActivity.this,WithdrawActivity.class);
					intent.putExtra("userjson", UserJson);
					startActivity(intent);
				}else{
					Toast.makeText(WithDrawBindBankActivity.this, "获取提现数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
