/*
 * Shows a paged list of transferable claims, fetched by POST one page per request, in a
 * pull-to-refresh XListView. Becoming visible or pulling down resets to page 1 and sets clear, so
 * the reply replaces the list. Loading more advances the page and leaves clear false, so the reply
 * is appended. getBand sends the request with the application's cookie store when one exists;
 * successful bodies go through RefreshUI and failures go through handler message 1 to showErrTips.
 * Tapping a row opens ClaimsActivity with that row's fields as extras.
 */
package com.brabeno.borrow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.TransferableAdapter;
import com.brabeno.borrow.bean.ClaimsInfo;
import com.brabeno.borrow.ui.ClaimsActivity;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferableFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private XListView transblelistview;
	/**
	 * When true, the next successful reply replaces projectList; when false, it is appended, and a
	 * failed request steps mPager back.
	 */
	private boolean clear=true;
	private TransferableAdapter transferableAdapter;
	private LinearLayout mNoBondImage;
	private List<ClaimsInfo> projectList = new ArrayList<ClaimsInfo>();
	/**
	 * Static, so the current page number is shared by every instance of this class rather than
	 * kept per fragment.
	 */
	private static int mPager = 1;
	/**
	 * Page size, used only to guess whether another page exists.
	 */
	private static final int mCount = 10;
	
	/**
	 * Message 1 is sent by getBand's callbacks when the request fails or the body is null; other
	 * codes are ignored.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showErrTips();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = null;
        // On a later creation the existing list is reused. Its parent view is detached from its
        // old container, since a view can only have one parent, and is returned instead of
        // inflating a new layout.
        if (transblelistview != null) {
			view = (View) transblelistview.getParent();
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_transferable, container,
					false);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Each time the tab becomes visible, the list restarts from page 1 and is replaced
			// rather than appended to.
			mPager = 1;
			clear = true;
			getBand();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initViews() {
		mNoBondImage = (LinearLayout) findViewById(R.id.AllbBondList_NoBondImage);
		transblelistview = (XListView) findViewById(R.id.transblelistview);
		transblelistview.setOnItemClickListener(this);
		transblelistview.setXListViewListener(this);
	}
	
	private void getBand(){
		// The page number is the last path segment, so page 3 requests the path ending in /p/3.
		String myUrl = "https://www.lender.example/Mobile/Member/transfers/p/" + mPager;
		HttpUtils http = new HttpUtils();
        // The application's shared cookie store is reused when one exists, so the request carries
        // the same session cookies.
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            http.configCookieStore(BorrowApplication.getInstance().getCookieStore());
        }
		http.send(HttpRequest.HttpMethod.POST, myUrl, null, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				if (json != null) {
					runOnUiThread(new RefreshUI(json));
				} else {
					handler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	private void showErrTips() {
		Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		// A failed load-more had already advanced mPager, so it is stepped back; a failure
		// fetching page 3 leaves mPager at 2 for the next try.
		if (!clear) {
			mPager--;
		}
		refreshLoad();
		refreshPull();
	}
	
	private class RefreshUI implements Runnable {
		private String mJson = null;

		public RefreshUI(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			try {
				// The list is cleared before parsing, so a refresh shows only the new page; for
				// load-more the parsed items are appended.
				if (clear==true) {
					projectList.clear();
				}
				parseProjectJson(mJson);
				// The adapter is created once around projectList and afterwards only notified,
				// since the list object itself is never replaced.
				if (transferableAdapter != null) {
					transferableAdapter.notifyDataSetChanged();
				} else {
					transferableAdapter = new TransferableAdapter(getActivity(), projectList);
					transblelistview.setAdapter(transferableAdapter);
				}
				// With mCount 10, 20 items keep load-more on while 23 turn it off; an empty list
				// shows the no-bond placeholder instead.
				if (projectList.size() > 0) {
					// only a full page suggests that more items may follow
					transblelistview
							.setPullLoadEnable(((projectList.size() % mCount) == 0));
					transblelistview
							.setPullRefreshEnable(true);
					mNoBondImage.setVisibility(View.GONE);
				}else {
					mNoBondImage.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any failure, including a JSON error part way through the array, is only logged;
				// items parsed before it stay in the list.
				e.printStackTrace();
			} finally {
				// This runs on success and failure alike, so the pull and load indicators are
				// always stopped.
				refreshLoad();
				refreshPull();
			}
		}
	}
	
	private void parseProjectJson(String json) throws JSONException {
		// The body must be a top-level JSON array. getString, getLong and getInt throw on a
		// missing key and abort the loop, while optString yields an empty string for zid, out_day
		// and zhuan_status.
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			ClaimsInfo info = new ClaimsInfo();
			JSONObject obj = array.getJSONObject(i);
			info.setmId(obj.getString("id"));
			info.setmLid(obj.getString("lid"));
			info.setzId(obj.optString("zid"));
			info.setIno(obj.getString("ino"));
			info.setNo(obj.getString("no"));
			info.setNum(obj.getString("num"));
			info.setNow_amount(obj.getString("now_amount"));
			info.setRemain_amount(obj.getString("remain_amount"));
			info.setFee(obj.getString("fee"));
			info.setCan_zhuan(obj.getString("can_zhuan"));
			info.setOut_day(obj.optString("out_day"));
			info.setRepay_date(obj.getLong("repay_date"));
			info.setIs_zhuan(obj.getInt("is_zhuan"));
			info.setZhuan_status(obj.optString("zhuan_status"));
			projectList.add(info);
		}
	}
	
	private void refreshLoad() {
		if (transblelistview.getPullLoading()) {
			transblelistview.stopLoadMore();
		}
	}

	private void refreshPull() {
		if (transblelistview.getPullRefreshing()) {
			transblelistview.stopRefresh();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Adapter positions are offset by one from projectList, so position 1 opens the first
		// claim.
		ClaimsInfo info = projectList.get(position - 1);
		Intent intent = new Intent(getActivity(), ClaimsActivity.class);
		intent.putExtra("title", info.getIno());
		intent.putExtra("claims", info.getNo());
		// Units are added by appending 天 or 元 to the raw strings.
		intent.putExtra("shengyu", info.getOut_day() + "天");
		intent.putExtra("shengyuqixian", info.getRemain_amount() + "元");
		intent.putExtra("zhuanrangjiage", info.getFee() + "元");
		intent.putExtra("rate", info.getNum());
		startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
		mPager = 1;
		// Load-more stays off until the refreshed first page arrives and RefreshUI decides again
		// from its size.
		transblelistview.setPullLoadEnable(false);
		clear = true;
		getBand();
	}

	@Override
	public void onLoadMore() {
		// mPager is advanced before the request is sent; showErrTips undoes this if the request
		// fails.
		mPager++;
		clear = false;
		getBand();
	}

}
