/*
 * Shows one project's bidding details, passed in as string intent extras, and lets the user place
 * a bid or open recharge. onResume rereads the extras each time and turns second-based timestamps
 * into dates. The bid button posts the project id and the typed amount, using the application's
 * cookie store. The JSON "return" code of the reply is turned on the UI thread into a toast, a
 * jump to login, or closing the screen. The other button posts to the security endpoint and hands
 * the raw reply to RechargeActivity.
 */
package com.brabeno.borrow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.UtilDate;
import com.brabeno.borrow.view.ListViewInScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestDetailsActivity extends BaseActivity implements View.OnClickListener
{
	private TextView InvesNo;
	
	private TextView InvestName;
	private TextView InvestAPR;
	private TextView InvestKB;
	private TextView InvestMB;
	private TextView InvestUsable;
	private TextView InvestMin;
	private TextView InvestMax;
	/**
	 * The amount is sent trimmed, as "unit", with no check on the client side.
	 */
	private EditText InvestTenderMoney;
	private Button mCalcRepayPlanBtn;
	private ListViewInScrollView mListView;
	private TextView mCautionMoney;
	private TextView mGetMoney;
	private Button invest_List_Step;
	private LinearLayout mEarnLayout;
	/**
	 * Holds the last security reply. It is only used to pass that reply on to RechargeActivity.
	 */
	private String UserJson;
	
	/**
	 * Set in onResume from the "id" extra and sent as "lid" when bidding. A click can only arrive
	 * after onResume, so it is set by then.
	 */
	private String mPid;
	private final String mPageName = "InvestDetailsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_details);
		initViews();
	}
	
	private void initViews(){
		initTopBarForLeft(getString(R.string.Project_Details));
		InvesNo = (TextView) findViewById(R.id.InvesNo);
		
		InvestName = (TextView) findViewById(R.id.Invest_ListItem_ProjectName);
		InvestAPR = (TextView) findViewById(R.id.Invest_ListItem_AnnualInterest);
		InvestKB = (TextView) findViewById(R.id.Invest_ListItem_PublishStartDate);
		InvestMB = (TextView) findViewById(R.id.Invest_ListItem_PublishEndDate);
		InvestUsable = (TextView) findViewById(R.id.Invest_ListItem_Balance);
		InvestMin = (TextView) findViewById(R.id.Invest_ListItem_LowerBound);
		InvestMax = (TextView) findViewById(R.id.Invest_ListItem_TenderMoneyLeft);
		InvestTenderMoney = (EditText) findViewById(R.id.Invest_EditText_TenderMoney);
		mCalcRepayPlanBtn = (Button) findViewById(R.id.Invest_Button_CalcRepayPlan);
		mCalcRepayPlanBtn.setOnClickListener(this);
		invest_List_Step = (Button) findViewById(R.id.invest_List_Step);
		invest_List_Step.setOnClickListener(this);
		mListView = (ListViewInScrollView) findViewById(R.id.listview);
		mGetMoney = (TextView) findViewById(R.id.getmoney);
	}
	
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	MobclickAgent.onPageStart(mPageName);
    	// Reading the extras in onResume means the labels are refreshed each time the screen comes
    	// back. Every extra is cast to String.
    	mPid = (String)getIntent().getExtras().get("id");
    	String no = (String)getIntent().getExtras().get("no");
    	String title = (String)getIntent().getExtras().get("title");
    	String apr = (String)getIntent().getExtras().get("apr");
    	String exptime = (String)getIntent().getExtras().get("exptime");
    	String fulltime = (String)getIntent().getExtras().get("fulltime");
    	String shengyumoney = (String)getIntent().getExtras().get("shengyumoney");
    	String buy_min = (String)getIntent().getExtras().get("buy_min");
    	String buy_max = (String)getIntent().getExtras().get("buy_max");
    	InvesNo.setText(no);
    	InvestName.setText(title);
    	InvestAPR.setText(apr);
    	// times arrive in seconds
    	if (!exptime.isEmpty()) {
  			// The extra is in seconds and the date formatter takes milliseconds. For example,
  			// "1500000000" becomes 1500000000000. Text that is not a number makes Long.valueOf
  			// throw.
  			long exptimeDate= Long.valueOf(exptime)*1000;
      		InvestKB.setText(UtilDate.getDateToString(exptimeDate, "yyyy-MM-dd"));
      		
  		}
    	// An empty value, the literal "null" or "0" leaves the end date at whatever the layout
    	// shows.
    	if (!fulltime.isEmpty() && !fulltime.equals("null") && !fulltime.equals("0")) {
    		long fulltimeDate= Long.valueOf(fulltime)*1000;
    		InvestMB.setText(UtilDate.getDateToString(fulltimeDate, "yyyy-MM-dd"));
    		
		}
    	// Amounts are shown exactly as received, with the yuan suffix appended and no number
    	// formatting.
    	InvestUsable.setText(shengyumoney+"元");
    	InvestMin.setText(buy_min+"元");
    	InvestMax.setText(buy_max+"元");
    }
	

    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	MobclickAgent.onPageEnd(mPageName);
    }
    
	
	/**
	 * 方法：项目投标
	 */
	private void projectBid()
	{
		// Can be empty, and is still sent as is.
		String tenderMoney = InvestTenderMoney.getText().toString().trim();
		http(tenderMoney);
	}
	
	private void http(String tenderMoney)
	{
		String url = "https://www.lending-platform.example/Mobile/Project/sends";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("lid", mPid);
		params.addBodyParameter("unit", tenderMoney);
		// Reusing the shared cookie store sends this request with the same cookies as the app's
		// other calls. Without a store it goes out with no cookies.
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		// A non-null body is handed to projectBidThread through runOnUiThread, so the toasts and
		// activity changes run on the UI thread. A network failure only shows a toast.
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(InvestDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json =responseInfo.result;
				Log.e("INFO","投标   "+json);
				if (json!=null) {
					runOnUiThread(new projectBidThread(json));
				}
			}
			
		});
		
		
	}
    
    /**
     * Despite the name, this is a Runnable that runs on the UI thread; it does not start a thread.
     */
    private class projectBidThread implements Runnable
    {
    	private String json;
    	public projectBidThread(String json)
    	{
    		this.json = json;
    	}

		@Override
		public void run() {
			try {
				JSONObject bidObject = new JSONObject(json);
				// If "return" is missing or not a number, getInt throws. The catch below only logs
				// it, so the user sees nothing.
				int bidReturn =bidObject.getInt("return");
				switch(bidReturn)
		    	{
		    	// Code 0 opens LoginActivity without finishing this screen, so pressing back
		    	// returns to the bid form.
		    	case 0: 
		    		Toast.makeText(InvestDetailsActivity.this, "未登录", Toast.LENGTH_SHORT).show();
		    		startActivity(new Intent(InvestDetailsActivity.this, LoginActivity.class));
		    		break;
		    	case -1:
		    		Toast.makeText(InvestDetailsActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -2:
		    		Toast.makeText(InvestDetailsActivity.this, "当前项目不允许投标", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -3:
		    		Toast.makeText(InvestDetailsActivity.this, "不允许投自己的借款标", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -4:
		    		Toast.makeText(InvestDetailsActivity.this, "投资最小金额为50,可投金额不足", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -5:
		    		Toast.makeText(InvestDetailsActivity.this, "不能超过最大投标金额", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -6:
		    		Toast.makeText(InvestDetailsActivity.this, "投标金额超过,剩余可用余额", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -11:
		    		Toast.makeText(InvestDetailsActivity.this, "未到开标时间", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -13:
		    		Toast.makeText(InvestDetailsActivity.this, "扣款失败", Toast.LENGTH_SHORT).show();
		    		break;
		    	case -14:
		    		Toast.makeText(InvestDetailsActivity.this, "项目已流标", Toast.LENGTH_SHORT).show();
		    		break;
                case -21:
                    Toast.makeText(InvestDetailsActivity.this, "投标过快,30秒后再试", Toast.LENGTH_SHORT).show();
                    break;
		    	// Success is the only outcome that closes this screen.
		    	case 1:
		    		Toast.makeText(InvestDetailsActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
		    		finish();
		    		break;
		    	// Any code not listed above shows a generic error toast.
		    	default:
		    		Toast.makeText(InvestDetailsActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
		    		break;
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.invest_List_Step:
				projectBid();
				break;
			case R.id.Invest_Button_CalcRepayPlan:
				// The button held in mCalcRepayPlanBtn starts the recharge flow.
				recharge();			
				break;
		}
	}
	
	private void recharge(){
		httpRecharge();
	}
	
	private void httpRecharge(){
		String url = "https://www.lending-platform.example/Mobile/Member/security";
		HttpUtils utl = new HttpUtils();
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		// Sent with no body parameters. onFailure is empty, so a network error gives no feedback.
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UserJson = responseInfo.result;
				 Log.e("INFO", "安全验证数据"+UserJson);
				 // The reply is passed on unparsed as "userjson". Only a null body shows the
				 // failure toast.
				 if (UserJson!=null) {
					Intent intent = new Intent(InvestDetailsActivity.this, RechargeActivity.class);
					intent.putExtra("userjson", UserJson);
					startActivity(intent);
				}else {
					Toast.makeText(InvestDetailsActivity.this, "获取充值数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}

}
