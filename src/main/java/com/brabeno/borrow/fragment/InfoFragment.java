/*
 * Shows the details of one project whose id is passed as the fragment argument "mid". It binds the
 * views, disables the invest button for certain status codes taken from the host activity's
 * intent, then POSTs for the project's JSON. The success callback posts MarkInfoThread, which
 * parses the response into the shared jsonMap, passes that map to
 * BorrowApplication.setProjectParams, and posts SetProjectDetail to fill the views. The invest
 * button reads the same jsonMap to build the extras for InvestDetailsActivity, so those extras
 * hold real values only after a response has parsed.
 */
package com.brabeno.borrow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.ui.InvestDetailsActivity;
import com.brabeno.borrow.utils.UtilDate;
import com.brabeno.borrow.view.ProjectProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 项目名称
     */
    private TextView mProjectName;
    /**
     * 年化利率
     */
    private TextView mAnnualInterest;
    /**
     * 借款总额
     */
    private TextView mTenderMoney;
    /**
     * 起投金额
     */
    private TextView mLowerBound;
    /**
     * 借款剩余
     */
    private TextView mTenderMoneyLeft;
    /**
     * 标的期限
     */
    private TextView mDuration;
    /**
     * 起息日
     */
    private TextView mStartInterestDate;
    /**
     * 预计还款日
     */
    private TextView mRepaidTime;
    /**
     * 还款方式
     */
    private TextView mPayBackType;
    /**
     * 投标按钮
     */
    private Button mBetBtn;
    /**
     * 进度条
     */
    private ProjectProgressBar mProjectProgressBar;
    /**
     * 标的状态
     */
    private TextView mStatus;
    private TextView maximumMoney;
    /**
     * Read from the "mid" argument and appended to the request path.
     */
    private String id = null;
    /**
     * Filled by MarkInfoThread and read by SetProjectDetail and onClick. The values are Strings
     * except "status" and "ltype", which are stored as Integer.
     */
    private Map<String, Object> jsonMap = new HashMap<String, Object>();
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info, container,false);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}


	private void initViews() {
		
		mProjectProgressBar = (ProjectProgressBar) findViewById(R.id.projectProgressBar);
        mProjectName = (TextView) findViewById(R.id.ProjectBlock_ProjectName);
        mAnnualInterest = (TextView) findViewById(R.id.ProjectBlock_AnnualInterest);
        mTenderMoney = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_TenderMoney);
        mLowerBound = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_LowerBound);
        mTenderMoneyLeft = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_TenderMoneyLeft);
        mDuration = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_Duration);
        mStartInterestDate = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_StartInterestDate);
        mRepaidTime = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_RepaidTime);
        mPayBackType = (TextView) findViewById(R.id.ProjectDetail_ProjectInfo_PayBackType);
        mStatus = (TextView) findViewById(R.id.tv_status);
        maximumMoney = (TextView) findViewById(R.id.ProjectDetail_maximum_Money);
        mBetBtn = (Button) findViewById(R.id.bet_btn);
        mBetBtn.setOnClickListener(this);
       
        // The fragment must be created with an arguments bundle, or this call throws.
        id=getArguments().getString("mid");
        Intent intent = getActivity().getIntent();
            // The status comes from the activity's intent and defaults to 0. Codes 11, 31, 41, 51
            // and 61 disable the button; 21, 0 and any other code leave it enabled. In
            // SetProjectDetail's mapping, 21 is the only state labelled as open for bids.
            if (intent.getIntExtra("status", 0) == 61 || intent.getIntExtra("status", 0) == 11
                    || intent.getIntExtra("status", 0) == 31
                    || intent.getIntExtra("status", 0) == 41
                    || intent.getIntExtra("status", 0) == 51) {
                mBetBtn.setClickable(false);
                mBetBtn.setBackgroundResource(R.color.button_false);
            }

            // The detail request runs once per onActivityCreated, not on every resume.
            markInfo();
	}
	@Override
    public void onResume() {
        super.onResume();
        
    }
	/**
     * 获取具体投资信息
     */    
private void markInfo(){
          http();
    }
   
  private void http(){
      String url = "https://www.lender.example/Mobile/Project/show/id/"+id;
      HttpUtils utl = new HttpUtils();
      if(BorrowApplication.getInstance().getCookieStore()!=null)
      {
          utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
      }

      utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

          @Override
          public void onFailure(HttpException error, String message) {
              // On failure the button only stops accepting clicks; its background is not switched
              // to button_false.
              Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
              mBetBtn.setClickable(false);
          }

          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {

              String json = responseInfo.result;
              Log.e("INFO", "标的详细信息  " + json);
              if (json != null) {
                  // Parsing is not done here; the raw string is posted to the UI thread inside
                  // MarkInfoThread.
                  runOnUiThread(new MarkInfoThread(json));
              }
          }
      });

  }

	@Override
	public void onClick(View v) {
		// Identity comparison, because only mBetBtn is registered with this listener.
		if (v == mBetBtn) {
            Intent intent = new Intent(getActivity(),
            		InvestDetailsActivity.class);
            // Before any response has parsed, each get returns null and String.valueOf turns it
            // into the text "null", which is then sent as the extra.
            intent.putExtra("id", String.valueOf(jsonMap.get("id")));
            intent.putExtra("no", String.valueOf(jsonMap.get("no")));
            intent.putExtra("title",String.valueOf(jsonMap.get("title")));
            intent.putExtra("apr",String.valueOf(jsonMap.get("apr")));
            intent.putExtra("exptime",String.valueOf(jsonMap.get("exptime")));
            intent.putExtra("fulltime",String.valueOf(jsonMap.get("fulltime")));
            intent.putExtra("shengyumoney",String.valueOf(jsonMap.get("shengyumoney")));
            intent.putExtra("buy_min",String.valueOf(jsonMap.get("buy_min")));
            intent.putExtra("buy_max",String.valueOf(jsonMap.get("buy_max")));
            startActivity(intent);
		 }
	}
	
	
	 /**
     * 标的详情
     */
    private class MarkInfoThread implements Runnable {

        private String mJson;

        public MarkInfoThread(String json) {
            mJson = json;
        }
        @Override
        public void run() {

            try {


                // Keys are stored one at a time. If one is missing, the keys read before it stay
                // in jsonMap, and setProjectParams and SetProjectDetail are both skipped.
                JSONObject jsonObject = new JSONObject(mJson);
                jsonMap.put("id",jsonObject.getString("id"));
                jsonMap.put("no",jsonObject.getString("no"));
                jsonMap.put("title",jsonObject.getString("title"));
                jsonMap.put("apr",jsonObject.getString("apr"));
                jsonMap.put("percent",jsonObject.getString("percent"));      //进度条
                // getInt stores an Integer, which the casts in SetProjectDetail depend on.
                jsonMap.put("status",jsonObject.getInt("status"));
                jsonMap.put("amount",jsonObject.getString("amount"));       //借款总额
                jsonMap.put("shengyumoney",jsonObject.getString("shengyumoney"));    //剩余借款额
                jsonMap.put("buy_min",jsonObject.getString("buy_min"));       //起投金额
                jsonMap.put("buy_max",jsonObject.getString("buy_max"));//最大投资金额
                jsonMap.put("repay_method",jsonObject.getString("repay_method"));
                jsonMap.put("deadline",jsonObject.getString("deadline"));
                jsonMap.put("exptime",jsonObject.getString("exptime"));
                jsonMap.put("fulltime",jsonObject.getString("fulltime"));
                jsonMap.put("ltype",jsonObject.getInt("ltype"));
                jsonMap.put("buy",jsonObject.getString("buy"));
                jsonMap.put("description",jsonObject.getString("description"));
                jsonMap.put("userdata",jsonObject.getString("userdata"));
                
                // The application receives the same map object that onClick and SetProjectDetail
                // read.
                BorrowApplication.getInstance().setProjectParams(jsonMap);

                runOnUiThread(new SetProjectDetail(jsonMap));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }	
    private class SetProjectDetail implements Runnable {

        private Map<String, Object> mMap;

        public SetProjectDetail(Map<String, Object> map) {
            mMap = map;
        }

        @Override
        public void run() {
            mProjectName.setText(""+mMap.get("title"));
            mAnnualInterest.setText(mMap.get("apr")+"%");
            // An unboxing cast that relies on MarkInfoThread having stored an Integer. Status
            // codes not listed below leave mStatus unchanged.
            int status = (Integer) mMap.get("status");
            if (status == 11) {
                mStatus.setText("等待开标");
            } else if (status == 21) {
                mStatus.setText("立即投标");
            } else if (status == 31) {
                mStatus.setText("项目已满额");
            } else if (status == 41) {
                mStatus.setText("项目还款中");
            } else if (status == 51) {
                mStatus.setText("项目已还款");
            } else if (status == 61) {
                mStatus.setText("项目已流标");
            }
            mTenderMoney.setText(mMap.get("amount")+"元");
            mTenderMoneyLeft.setText(mMap.get("shengyumoney")+"元");
            mLowerBound.setText(mMap.get("buy_min")+"元");
            maximumMoney.setText(mMap.get("buy_max")+"元");
            // "i" shows the deadline in months and "d" shows it in days. Any other method leaves
            // mDuration unchanged.
            if (mMap.get("repay_method").equals("i")) {
                mDuration.setText(mMap.get("deadline")+"个月");
            }else if (mMap.get("repay_method").equals("d")) {              //日标的
                mDuration.setText(mMap.get("deadline")+"天");
            }
            mProjectProgressBar.setMax(100);
            String  percent=String.valueOf(mMap.get("percent"));
            // Parsed as a double and truncated, so "66.67" shows as 66 on a scale of 100.
            mProjectProgressBar.setProgress((int) Double.parseDouble(percent));
            String mExptime = (String) mMap.get("exptime");
            // exptime is in seconds and is multiplied by 1000 to get milliseconds. An empty value
            // or the literal text "null" leaves the date blank.
            if (!mExptime.isEmpty() && !"null".equals(mExptime)) {
                long exptimeDate = Long.valueOf(mExptime) * 1000;
                mStartInterestDate.setText(UtilDate.getDateToString(exptimeDate, "yyyy-MM-dd"));
            }

            String mFulltime = (String) mMap.get("fulltime");
            // fulltime is also skipped when it is "0", so an unset repayment time is not shown as
            // a date.
            if (!mFulltime.isEmpty() && !"null".equals(mFulltime) && !"0".equals(mFulltime)) {
                long fulltimeDate = Long.valueOf(mFulltime) * 1000;
                mRepaidTime.setText(UtilDate.getDateToString(fulltimeDate, "yyyy-MM-dd"));
            }
            // Codes 9 to 12 map to loan-type labels; any other value leaves mPayBackType
            // unchanged.
            int ltype = (Integer) mMap.get("ltype");

            if (ltype == 9) {
                mPayBackType.setText("赎楼贷");
            } else if (ltype == 10) {
                mPayBackType.setText("安心贷");
            } else if (ltype == 11) {
                mPayBackType.setText("车贷");
            } else if (ltype == 12) {
                mPayBackType.setText("信用贷");
            }


        }
    }
}
