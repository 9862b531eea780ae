/*
 * Shows the user's claims that are currently in transfer, in a paged pull-to-refresh XListView.
 * setUserVisibleHint and onRefresh reset to page 1 with clear set, so the reply replaces the list,
 * and onLoadMore advances the page so the reply is appended. getBand posts with the application's
 * cookie store, hands non-null bodies to RefreshUI and routes failures through handler message 1
 * to showErrTips. Tapping a row has no effect.
 */
package com.brabeno.borrow.fragment;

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
import com.brabeno.borrow.adapter.TransferingAdapter;
import com.brabeno.borrow.bean.ClaimsInfoing;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferingFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private XListView transferinglistview;
	/**
	 * True means the next successful reply replaces list; false means it is appended, and a
	 * failure steps mPager back.
	 */
	private boolean clear=true;
	private List<ClaimsInfoing> list = new ArrayList<ClaimsInfoing>();
	private LinearLayout mNoBondingImage;
	private TransferingAdapter transferingAdapter;
	
	/**
	 * Static, so it is shared by every instance of this class and kept apart from any other
	 * class's page counter.
	 */
	private static int mPager = 1;
	private static final int mCount = 10;
	
	/**
	 * Message 1 comes from getBand's callbacks when the request fails or the body is null.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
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
		// A new layout is inflated on every call, and initViews then binds the fields to it.
		return inflater.inflate(R.layout.fragment_transfering, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Becoming visible always reloads from the first page, replacing the current entries.
			mPager = 1;
			clear = true;
			getBand();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initViews() {
		mNoBondingImage = (LinearLayout) findViewById(R.id.AllbBondingList_NoBondingImage);
		transferinglistview = (XListView) findViewById(R.id.transferinglistview);
		transferinglistview.setOnItemClickListener(this);
		transferinglistview.setXListViewListener(this);
	}
	
	private void getBand(){
		// The page number is the final path segment of the request.
		String myUrl = "https://www.lender.example/Mobile/Member/transferlist/type/loan_tendering/p/" + mPager;
		HttpUtils http = new HttpUtils();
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
	
	private class RefreshUI implements Runnable {
		private String mJson = null;
		
		public RefreshUI(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			// The list is cleared outside the try, so a refresh empties it even if parsing then
			// fails.
			if (clear==true) {
				list.clear();
			}
			try {
				parseProjectJson(mJson);
				if (transferingAdapter !=null) {
					transferingAdapter.notifyDataSetChanged();
				}else {
					// The adapter is given the fragment itself and wraps list, which is afterwards
					// filled in place.
					transferingAdapter = new TransferingAdapter(TransferingFragment.this,list);
					transferinglistview.setAdapter(transferingAdapter);
				}
				// With mCount 10, 10 or 30 entries keep load-more on, while 14 turn it off.
				if (list.size()>0) {
					// only a full page suggests that more items may follow
					transferinglistview
					.setPullLoadEnable(((list.size() % mCount) == 0));
					transferinglistview
					.setPullRefreshEnable(true);
					mNoBondingImage.setVisibility(View.GONE);
				}else {
					mNoBondingImage.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// Only JSON errors are caught here; the finally block still stops the pull and
				// load indicators.
				e.printStackTrace();
			}finally {
				refreshLoad();
				refreshPull();
			}

		}
	}
	
	private void showErrTips() {
		Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		// This undoes the page advance made by onLoadMore; a failed page 2 puts mPager back to 1.
		if (!clear) {
			mPager--;
		}
		refreshLoad();
		refreshPull();
	}
	
	private void refreshLoad() {
		if (transferinglistview.getPullLoading()) {
			transferinglistview.stopLoadMore();
		}
	}

	private void refreshPull() {
		if (transferinglistview.getPullRefreshing()) {
			transferinglistview.stopRefresh();
		}
	}
	
	private void parseProjectJson(String json) throws JSONException {
		// The body must be an object whose data member holds a list array. Every field is read
		// with a throwing getter, so one missing key aborts parsing, with earlier entries already
		// added.
		JSONArray data_array = new JSONObject(json).getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < data_array.length(); i++) {
			ClaimsInfoing info = new ClaimsInfoing();
			JSONObject data = data_array.getJSONObject(i);
			info.setid(data.getString("id"));
			info.setlid(data.getString("lid"));
			info.setadd_date(data.getString("add_date"));
			info.setchengben(data.getString("chengben"));
			info.setamount(data.getString("amount"));
			info.setshengqi(data.getString("shengqi"));
			info.setcname(data.getString("cname"));
			info.settrans_date(data.getString("trans_date"));
			info.setjuid(data.getInt("juid"));
			list.add(info);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	@Override
	public void onRefresh() {
		mPager = 1;
		// Load-more is off until the fresh first page arrives and its size turns it back on.
		transferinglistview.setPullLoadEnable(false);
		clear = true;
		getBand();
	}

	@Override
	public void onLoadMore() {
		mPager++;
		// clear is set false so the next page is appended, and so a failure can step the page
		// back.
		clear = false;
		getBand();
	}

}
