/*
 * Builds the home screen: a two-image banner that advances by itself and has dot indicators, a
 * card for one recommended project loaded from the server, a login/register strip, and four news
 * buttons. onActivityCreated binds the views and builds the pager. onStart starts a single-thread
 * scheduler whose ScrollTask advances currentItem every two seconds and posts SendChangePage to
 * the UI thread; onStop shuts it down. onResume hides the strip for signed-in users and calls
 * http(), whose success callback parses the JSON into a string map and posts setRecommendedProject
 * to fill the card. currentItem is written by the scheduler thread and by the page listener on the
 * UI thread.
 */
package com.brabeno.borrow.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.AdvertAdapter;
import com.brabeno.borrow.ui.AnnouncementActivity;
import com.brabeno.borrow.ui.CompanyDynamicActivity;
import com.brabeno.borrow.ui.IndustryNewActivity;
import com.brabeno.borrow.ui.InvestActivity;
import com.brabeno.borrow.ui.LoginActivity;
import com.brabeno.borrow.ui.MediaReportsActivity;
import com.brabeno.borrow.ui.RegisterActivity;
import com.brabeno.borrow.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener{

	private ViewPager mViewPager; // android-support-v4中的滑动组件
	private List<ImageView> listImageView; // ViewPager的数据源
	private LinearLayout mDotLayout;
	/**
	 * Created anew in every onStart and shut down in every onStop, so each visible period has its
	 * own executor and its own ScrollTask.
	 */
	private ScheduledExecutorService mScheduledExecutorService;
	/**
	 * 保存图片ID的数组
	 */
	private int[] imageResId;
	/**
	 * 保存所有小圆点的数组，用于表示ViewPager上的位置
	 */
	private List<View> dots;
	/**
	 * 当前页的位置，数值在0到imageResId.length之间
	 */
	private int currentItem = 0;

	private TextView mMakeTotalAmount;
	private RoundProgressBar mRoundProgressBar;
	private TextView mAgeRate;
	private TextView mTimeLimit;
	private TextView mLessMoney;
	private TextView mRestMoney;
	
	private Button bt_IndustryNews;
	private Button bt_CompanyDynamic;
	private Button bt_MediaReports;
	private Button bt_Announcement;
	private LinearLayout home_project_layout;
	private List<Map<String, String>> advlist;
	private Button rightnow_get;
	/**
	 * Taken from the "id" field of the recommended-project response and sent as the "id" extra to
	 * InvestActivity; it is null until the first response has parsed.
	 */
	private String projectId ;
	private LinearLayout home_linearlayout_login;
	private TextView login;
	private TextView register;
	
	private String mPid = "";/**< 推荐标的的 id */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initPager();
	}


	@Override
	public void onStart() {
		// A new executor is needed on each start because an executor that has been shut down in
		// onStop accepts no more tasks.
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes one second after start, then one every two seconds at a fixed rate.
		mScheduledExecutorService.scheduleAtFixedRate(
				new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		super.onStart();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// This only hides the strip; nothing here makes it visible again if the user signs out
		// later.
		if(BorrowApplication.getInstance().isSignIn()){
			home_linearlayout_login.setVisibility(View.GONE);
		}
		// Runs on every resume, so the card is refetched each time the screen comes back.
		http();
	}
	

	@Override
	public void onStop() {
		mScheduledExecutorService.shutdown();
		super.onStop();
	}
	
	
	private void initViews() {
		
		initTopBarForOnlyTitle(getActivity().getString(R.string.title_home_2));

		mViewPager = (ViewPager) findViewById(R.id.vp);
		mDotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		mMakeTotalAmount = (TextView) findViewById(R.id.make_total_money);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		mAgeRate = (TextView) findViewById(R.id.age_rate);
		mTimeLimit = (TextView) findViewById(R.id.time_limit);
		mLessMoney = (TextView) findViewById(R.id.less_money);
		mRestMoney = (TextView) findViewById(R.id.rest_money);
		
		bt_IndustryNews = (Button)findViewById(R.id.bt_IndustryNews);
		bt_IndustryNews.setOnClickListener(HomeFragment.this);
		bt_CompanyDynamic = (Button) findViewById(R.id.bt_CompanyDynamic);
		bt_CompanyDynamic.setOnClickListener(HomeFragment.this);
		bt_MediaReports = (Button) findViewById(R.id.bt_MediaReports);
		bt_MediaReports.setOnClickListener(HomeFragment.this);
		bt_Announcement = (Button) findViewById(R.id.bt_Announcement);
		bt_Announcement.setOnClickListener(HomeFragment.this);
		
		home_project_layout = (LinearLayout) findViewById(R.id.home_project_layout);
		rightnow_get = (Button) findViewById(R.id.rightnow_get);
		rightnow_get.setOnClickListener(this);
		// Industry news starts highlighted in red, the same state onClick sets when that button is
		// pressed.
		bt_IndustryNews.setTextColor(Color.RED);
		home_linearlayout_login = (LinearLayout) findViewById(R.id.home_linearlayout_login);
		login = (TextView) findViewById(R.id.home_login);
		login.setOnClickListener(this);
		register = (TextView) findViewById(R.id.home_register);
		register.setOnClickListener(this);
		
	}

	private void initPager() {
		// The length of this array sets both the number of banner pages and the number of dots.
		imageResId = new int[] {R.drawable.page1, R.drawable.page2 };	

		listImageView = new ArrayList<ImageView>();
		dots = new ArrayList<View>();

		// 添加图片
		for (int id : imageResId) {
			// Each image view is created for its drawable and then gets a matching dot, so page
			// index i and dots index i always point to the same image.
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(id);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			listImageView.add(imageView);
			
			//添加下标
			initPagerIndex();
		}
        
		mViewPager.setAdapter(new AdvertAdapter(listImageView));
		// The listener moves the focused dot and writes the selected page back to currentItem, so
		// auto-scroll carries on from a page the user swiped to.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

	}
	
	
	/**
	 * Adds one dot of 20x20 px with 10 px margins on the left and right, in the normal style. No
	 * dot starts focused; a dot turns focused only when onPageSelected fires.
	 */
	private void initPagerIndex() {
        ImageView img = new ImageView(getActivity());
 
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(20, 20); 
        mParams.setMargins(10, 0, 10, 0);   
        mParams.height = 20;
        mParams.weight = 20.0f;
        img.setBackgroundResource(R.drawable.pager_dot_normal); 
        mDotLayout.addView(img, mParams);
        dots.add(img);
	}
	
	
	/**
	 * Sends a POST with no parameters. When the application holds a cookie store, it is reused so
	 * the request carries the current session's cookies.
	 */
	private void http(){
		  String url = "https://www.lender.example/Mobile/project/hotinvest"; //获取推荐标的
		  HttpUtils utl = new HttpUtils();
		  if(BorrowApplication.getInstance().getCookieStore()!=null)
		  {
			  utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		  }
		  
		  utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

		   // On failure nothing is logged or shown, and the card keeps whatever state it already
		   // had.
		   @Override
		   public void onFailure(HttpException error, String message) {
		    
		   }

		   @Override
		   public void onSuccess(ResponseInfo<String> responseInfo) {
			   String json = responseInfo.result;
			   Log.e("Record_Msg", json);
			   // Every getString below throws JSONException if its key is missing. In that case
			   // the exception is printed, the map is dropped, and the card is not updated.
			   if (json != null) {
				   Map<String, String> map = new HashMap<String, String>();
				   try {
					   
					    JSONObject jsonObject = new JSONObject(json);
					    projectId = jsonObject.getString("id");
						map.put("percent", jsonObject.getString("percent"));
						map.put("buysum", jsonObject.getString("buysum"));
						map.put("buy_total", jsonObject.getString("buy_total"));
						map.put("repay_method", jsonObject.getString("repay_method"));
						map.put("buy_min", jsonObject.getString("buy_min"));
						map.put("deadline", jsonObject.getString("deadline"));
						map.put("apr", jsonObject.getString("apr"));
						map.put("buynum", jsonObject.getString("buynum"));
						// The view updates are handed to the UI thread through
						// setRecommendedProject, carrying the freshly built map.
						runOnUiThread(new setRecommendedProject(map));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
		   }
		 }
		});
		 
	 }
	
	/**
	 * 填充View，更新界面
	 */
	private class setRecommendedProject implements Runnable {

		/**
		 * Holds string values under the keys percent, buysum, buy_total, repay_method, buy_min,
		 * deadline, apr and buynum, as filled by http().
		 */
		private Map<String, String> mMap;

		public setRecommendedProject(Map<String, String> map) {
			mMap = map;
		}

		@Override
		public void run() {

			mMakeTotalAmount.setText("为客户赚取：" + mMap.get("buysum") + "元");
			mRoundProgressBar.setVisibility(View.VISIBLE);
			mRoundProgressBar.setDescriptText(mMap.get("buynum") + "人已购买");
			mAgeRate.setText("年化收益率" + mMap.get("apr") + "%");
			mLessMoney.setText(mMap.get("buy_min") + "元起投");
			// Strips ".00" and thousands commas before parsing, then truncates. For example
			// "100.00" becomes 100, "1,250.00" becomes 1250, and "45.50" becomes 45.5 and then 45.
			int percent = Double.valueOf(mMap.get("percent").replace(".00", "").replace(",", "").trim()).intValue();
			mRoundProgressBar.setMax(100);
			mRoundProgressBar.setProgress(percent);
			mRestMoney.setText("可投金额" + mMap.get("buy_total") + "元");
			String deadline = mMap.get("deadline");
			// "i" shows the deadline in months and "d" shows it in days. Any other code leaves
			// mTimeLimit unchanged.
			if (mMap.get("repay_method").equals("i")) {
				mTimeLimit.setText(deadline + "个月");
			}else if (mMap.get("repay_method").equals("d")) {
				mTimeLimit.setText(deadline + "天");
			}
			// The card is made visible only here, after all its fields have been filled.
			home_project_layout.setVisibility(View.VISIBLE);
			mPid = mMap.get("pid");

		}
	}
	
	/**
	 * Runs on the scheduler thread. It only computes the next index and leaves the page change to
	 * the UI thread, because ViewPager must be changed there.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (mViewPager) {
				// Wraps the index around: with two images it goes 0 → 1 → 0.
				currentItem = (currentItem + 1) % listImageView.size();
				runOnUiThread(new SendChangePage());
			}
		}
	}

	/**
	 * 换页
	 */
	private class SendChangePage  implements Runnable { 
		public void run() {
			// Changing the page fires MyPageChangeListener.onPageSelected, which moves the focused
			// dot and stores the index again.
			mViewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		}
    }

	/**
	 * Login, register and invest open their activities. Each news button first turns itself red,
	 * resets the other three to the project_state color, and then opens its own list.
	 */
	@Override
	public void onClick(View view) {
		 switch(view.getId())
		 {
		 case R.id.home_login:
			 Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
			 getActivity().startActivity(intentLogin);
			 break;
		 case R.id.home_register:
			 Intent intentRegister = new Intent(getActivity(), RegisterActivity.class);
			 getActivity().startActivity(intentRegister);
			 break;
		 case R.id.rightnow_get:
			 Intent intent=new Intent(getActivity(),InvestActivity.class);
			 // projectId is null if the recommended project has not loaded yet.
			 intent.putExtra("id", projectId);
			 getActivity().startActivity(intent);
			 break;
		 case R.id.bt_IndustryNews:
			 bt_IndustryNews.setTextColor(Color.RED);
			 bt_CompanyDynamic.setTextColor(getResources().getColor(R.color.project_state));
			 bt_MediaReports.setTextColor(getResources().getColor(R.color.project_state));
			 bt_Announcement.setTextColor(getResources().getColor(R.color.project_state));
			 Intent intent_IndustryNews=new Intent(getActivity(),IndustryNewActivity.class);
			 startActivity(intent_IndustryNews);
			 break;
		 case R.id.bt_CompanyDynamic:
			 bt_CompanyDynamic.setTextColor(Color.RED);
			 bt_IndustryNews.setTextColor(getResources().getColor(R.color.project_state));
			 bt_MediaReports.setTextColor(getResources().getColor(R.color.project_state));
			 bt_Announcement.setTextColor(getResources().getColor(R.color.project_state));
			 Intent intent_CompanyDynamic=new Intent(getActivity(),CompanyDynamicActivity.class);
			 startActivity(intent_CompanyDynamic);
			 break;
		 case R.id.bt_MediaReports:
			 bt_MediaReports.setTextColor(Color.RED);
			 bt_IndustryNews.setTextColor(getResources().getColor(R.color.project_state));
			 bt_CompanyDynamic.setTextColor(getResources().getColor(R.color.project_state));
			 bt_Announcement.setTextColor(getResources().getColor(R.color.project_state));
			 Intent intent_MediaReports=new Intent(getActivity(),MediaReportsActivity.class);
			 startActivity(intent_MediaReports);
			 break;
		 case R.id.bt_Announcement:
			 bt_Announcement.setTextColor(Color.RED);
			 bt_IndustryNews.setTextColor(getResources().getColor(R.color.project_state));
			 bt_CompanyDynamic.setTextColor(getResources().getColor(R.color.project_state));
			 bt_MediaReports.setTextColor(getResources().getColor(R.color.project_state));
			 Intent intent_Announcement=new Intent(getActivity(),AnnouncementActivity.class);
			 startActivity(intent_Announcement);
			 break;
		 }
	}
	/**
	 * ViewPager的监听器，选中新页面时更新小圆点
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot that is currently focused. It starts at 0, so the first selection
		 * resets dot 0 to the normal style.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int state){};
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){};
		@Override
		public void onPageSelected(int newPosition) {
			// The swiped-to index is stored so the next ScrollTask tick moves on from this page.
			currentItem = newPosition;
			dots.get(oldPosition).setBackgroundResource(R.drawable.pager_dot_normal);
			dots.get(newPosition).setBackgroundResource(R.drawable.pager_dot_focused);
			oldPosition = newPosition;
		}
  };
}
