/*
 * Lists the current user's loans that have been recycled, fetched again each time the fragment
 * goes from hidden to shown. http posts the username, attaching the application's cookie store
 * when one exists. It passes a non-null response body to RefreshUI on the UI thread. RefreshUI
 * reads the array at responseData.list into row maps for HasRecycledAdapter, or shows the
 * empty-state layout when no row was read.
 */
package com.brabeno.borrow.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.HasRecycledAdapter;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HasRecycledFragment extends BaseFragment{
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LinearLayout mNoRecordImage;
	private XListView mXListView;
	private HasRecycledAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_self_info, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	private void initViews(){
		mXListView = (XListView) findViewById(R.id.selfRecycleIN);

		mNoRecordImage = (LinearLayout) findViewById(R.id.AllRecycleIN_NoRecycleIN);
		// Pull-to-refresh is off; data reloads only through onHiddenChanged.
		mXListView.setPullRefreshEnable(false);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// This runs only on hide/show changes, not on first creation, so the list stays empty
		// until the fragment is shown after being hidden.
		if (!hidden) {
			http();
		}
	}

	private void  http() {
		String url = "https://www.lending-app.example/Mobile/Member/recycle";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		// Appending "" turns the username into a String parameter whatever type getUsername
		// returns.
		params.addBodyParameter("username", BorrowApplication.getInstance().getCurrentUser().getUsername()+"");

		if(BorrowApplication.getInstance().getCookieStore() != null)
		{
			// The request reuses the application's cookies, so it goes out with the session
			// cookies the application already holds.
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// Failures are ignored, so the list and views keep what they last showed.
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "已回收的借款  " + json);
				if (json!=null) {
					runOnUiThread(new RefreshUI(json));
				}
			}
		});
	}
	private class RefreshUI implements Runnable {
		private String mJson;

		public RefreshUI(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			try {
				// Clearing first makes each response replace the previous rows rather than add to
				// them.
				list.clear();
				JSONObject jsonObject = new JSONObject(mJson).getJSONObject("responseData");
				String jsonList = jsonObject.getString("list");
				JSONArray jsonArray = new JSONArray(jsonList);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					Map<String, Object> map=new HashMap<String, Object>();
					// Each field is copied as a string under the key the adapter reads; the
					// server's "lno" becomes "no".
					map.put("no", jobj.getString("lno"));
					map.put("title", jobj.getString("title"));
					map.put("uname", jobj.getString("uname"));
					map.put("tender_money", jobj.getString("tender_money"));
					map.put("repay_method", jobj.getString("repay_method"));
					map.put("apr", jobj.getString("apr"));
					map.put("deadline", jobj.getString("deadline"));

					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Each successful load sets a new adapter over the shared list rather than notifying
			// an existing one.
			if (list.size()>0) {
				mNoRecordImage.setVisibility(View.GONE);
				adapter =  new HasRecycledAdapter(getActivity(), list);
				mXListView.setAdapter(adapter);
			}else {
				mNoRecordImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
