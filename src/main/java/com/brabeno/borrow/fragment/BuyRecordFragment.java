/*
 * Shows a project's purchase records, built from a JSON array string kept under "buy" in the
 * application's project parameters. Each time the page becomes visible to the user, the list is
 * cleared and SetBuyPeople is posted to the UI thread. SetBuyPeople turns each entry into a row
 * map for BuyRecordAdapter and switches the empty-state layout. It uses views found in
 * onActivityCreated, so it relies on that having run first.
 */
package com.brabeno.borrow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.BuyRecordAdapter;
import com.brabeno.borrow.utils.UtilDate;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//购买记录
public class BuyRecordFragment extends BaseFragment{

	private BuyRecordAdapter buyRecordAdapter;
	private List<Map<String, Object>> mListPeople = new ArrayList<Map<String, Object>>();
	private LinearLayout noMsgBuy;
	private XListView buyListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_buyrecord, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews(){
		buyListView = (XListView) findViewById(R.id.buyListView);
		noMsgBuy = (LinearLayout) findViewById(R.id.noMsgBuy);
		// Pull-to-refresh is off; the list reloads only when the page becomes visible.
		buyListView.setPullRefreshEnable(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Clearing first makes a repeat visit replace the records instead of appending a
			// second copy.
			mListPeople.clear();
			Map<String, Object> map = BorrowApplication.getInstance().getProjectParams();
			if (map != null) {
				String json = (String) map.get("buy");
				if (!json.isEmpty()) {
					runOnUiThread(new SetBuyPeople(json));
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private class SetBuyPeople implements Runnable {
		private String mjson;

		public SetBuyPeople(String json) {
			mjson = json;
		}

		@Override
		public void run() {
			try {
				JSONArray jsonArray = new JSONArray(mjson);
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					map.put("clientName", jsonObject.getString("uname"));
					map.put("icon", R.drawable.icon_autoinvest);
					map.put("clientMoney",
							jsonObject.getString("money") + getActivity().getString(R.string.RMB));
					// datetime is in seconds and is scaled to milliseconds for formatting, e.g.
					// 1500000000 becomes 1500000000000.
					long time = jsonObject.getInt("datetime");
					map.put("putTime", UtilDate.getDateToString(time * 1000, "yyyy-MM-dd HH:mm:ss"));
					map.put("putPattern",jsonObject.getString("total") + "份");
					mListPeople.add(map);
				}
				// The adapter wraps mListPeople itself, so after the first run a change
				// notification is enough to show the refilled list.
				if (buyRecordAdapter != null) {
					buyRecordAdapter.notifyDataSetChanged();
				} else {
					buyRecordAdapter = new BuyRecordAdapter(getActivity(), mListPeople);
					buyListView.setAdapter(buyRecordAdapter);
				}
				// The empty-state layout is shown only when no entry was added.
				if (mListPeople.size() <= 0) {
					noMsgBuy.setVisibility(View.VISIBLE);
				} else {
					noMsgBuy.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
