/*
 * Shows the user's fund records as a paged list. Each request goes through xUtils and carries the
 * application's session cookie store. getDate picks the page: 1 for a refresh, the next page for
 * load-more. http posts the request, and RefreshUI parses the reply on the UI thread. RefreshUI
 * either replaces or extends the shared list, binds the adapter and sets the pull gestures.
 * XListView's pull callbacks wait two seconds on mHandler before fetching. onResume always reloads
 * page 1.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.CapitalDetailsyAdapter;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金明细界面
 *
 */
public class CapitalDetailsyActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Page size, used only to guess whether more pages may exist.
	 */
	private final static int mCount = 10;
	/**
	 * 1-based page number appended to the request path.
	 */
	private int mPager = 1;
	private XListView mListView;
	/**
	 * Rows shared with the adapter. Each map holds string values under title, remark, datetime,
	 * money, amount, freeze and status.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private CapitalDetailsyAdapter mAdapter;

	private Handler mHandler;
	private LinearLayout mNoMsgTips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft("资金明细");
		mListView = (XListView) findViewById(R.id.listView);
		mNoMsgTips = (LinearLayout) findViewById(R.id.noMsgTips);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
		// Every resume fetches page 1 again, which replaces the list.
		getDate(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}
	
	private void getDate(boolean state){
		// A refresh always resets to page 1. A load-more made while on page 2 requests page 3.
		mPager = state ? 1 : mPager + 1;
		http(state);
	}
	
	private void http(final boolean state){
		String url = "https://www.lending-site.example/Mobile/Member/record/p/" + mPager;
		HttpUtils utl = new HttpUtils();

		// Reuses the application's cookie store so the request carries the logged-in session. When
		// there is none, the request goes without cookies.
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "资金明细  "+json);
				// A null body is ignored, so the list and the refresh indicators are left
				// untouched.
				if(json != null){
					runOnUiThread(new RefreshUI(json,state));
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(CapitalDetailsyActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDate(true);
				// getDate only starts the request. The new rows arrive later in RefreshUI, which
				// notifies the adapter again.
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDate(false);
				// Rebinds a new adapter over the same list object.
				mAdapter = new CapitalDetailsyAdapter(CapitalDetailsyActivity.this, list);
				mListView.setAdapter(mAdapter);
				onLoad();
			}
		}, 2000);
	}

	private final String mPageName = "CapitalDetailsyActivity";
	
	/**
	 * Carries the response body and the refresh flag onto the UI thread.
	 */
	private class RefreshUI implements Runnable{
		
		private String mJson;
		private boolean mState;
		
		public RefreshUI(String json,boolean state) {
			mJson = json;
			mState = state;
		}

		@Override
		public void run() {
			try {
				// A refresh clears the list so the new page replaces it. Load-more appends to it.
				if(mState){
					list.clear();
				}
				
				JSONObject jsObject = new JSONObject(mJson).getJSONObject("responseData");
				JSONArray array = jsObject.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsO = array.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Only title uses optString and becomes empty when missing. The other fields
					// use getString, so a missing one throws and ends the loop: rows added so far
					// stay, but the adapter is not notified and onLoad is skipped.
					map.put("title", jsO.optString("title"));
					map.put("remark", jsO.getString("remark"));
					map.put("datetime", jsO.getString("datetime"));
					map.put("money", jsO.getString("money"));
					map.put("amount", jsO.getString("amount"));// 可用金额
					map.put("freeze", jsO.getString("freeze")); // 冻结金额
					map.put("status", jsO.getString("status")); // 状态
					list.add(map);
				}
				
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}else {
					mAdapter = new CapitalDetailsyAdapter(
							CapitalDetailsyActivity.this, list);
					mListView.setAdapter(mAdapter);
				}
				
				if (list.size() > 0) {
					mNoMsgTips.setVisibility(View.GONE);
					// Load-more stays on only while the row count is a multiple of 10. For
					// example, 20 rows enables it and 23 rows disables it.
					mListView.setPullLoadEnable(list.size() % mCount == 0);
					mListView.setPullRefreshEnable(true);
				} else {
					// An empty result shows the no-records tip and turns off both pull gestures.
					mNoMsgTips.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(false);
				}
				onLoad();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
