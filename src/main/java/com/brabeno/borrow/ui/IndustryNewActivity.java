/*
 * Loads the industry news list once per activity instance by posting to the news endpoint with the
 * shared cookie store. IndustryNewsThread parses the JSON array on the UI thread into the shared
 * list of title/addtime/id maps, then either shows the empty-state layout or attaches
 * IndustryNewAdapter. The adapter and onItemClick both read that same list, so a row position
 * always maps to one entry. Tapping a row passes that entry's id as "pid" to
 * NoticedeTailsActivity.
 */
package com.brabeno.borrow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.UtilDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业新闻
 */
public class IndustryNewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private final String mPageName = "IndustryNewActivity";

	private ListView IndustryNewListView;
	private LinearLayout IndustryNewLinear;

	/**
	 * Shared by the parser that fills it, the adapter that renders it and onItemClick that indexes
	 * it.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry_new);
		initView();
		// Called from onCreate rather than onResume, so the list is fetched only once while this
		// activity lives.
		IndustryNews();
	}

	private void initView() {
		initTopBarForLeft("行业新闻");
		IndustryNewListView = (ListView) findViewById(R.id.IndustryNewListView);
		IndustryNewLinear = (LinearLayout) findViewById(R.id.IndustryNewLinear);
		IndustryNewListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	// 行业新闻
	private void IndustryNews() {
		http();
	}

	private void http() {
		String url = "https://www.lender.example/Mobile/Article/news";
		HttpUtils utl = new HttpUtils();
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "行业新闻    " + json);
				if (json != null) {
					runOnUiThread(new IndustryNewsThread(json));
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the adapter renders, so it picks the id of the tapped
		// row.
		String pid = list.get(position).get("id");
		Intent mIntent = new Intent(IndustryNewActivity.this,
				NoticedeTailsActivity.class);
		mIntent.putExtra("pid", pid);
		startActivity(mIntent);
	}

	// 行业新闻
	private class IndustryNewsThread implements Runnable {
		private String mJson;

		public IndustryNewsThread(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			try {
				// The body must be a top-level JSON array; anything else throws, is caught below,
				// and leaves the screen with neither the empty view nor an adapter.
				JSONArray jsonArray = new JSONArray(mJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// getString throws if an element lacks one of the three keys; maps added
					// before that element stay in the list, but no adapter is attached.
					map.put("title", jsonObject.getString("title"));
					map.put("addtime", jsonObject.getString("addtime"));
					map.put("id", jsonObject.getString("id"));
					list.add(map);
				}

				// An empty array shows IndustryNewLinear; any entries replace it with the list.
				if (list.size() <= 0) {
					IndustryNewLinear.setVisibility(View.VISIBLE);
				} else {
					IndustryNewAdapter mIndustryNewAdapter = new IndustryNewAdapter(
							IndustryNewActivity.this);
					IndustryNewListView.setAdapter(mIndustryNewAdapter);
					IndustryNewLinear.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 行业新闻
	private class IndustryNewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public IndustryNewAdapter(Context context) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item id is 0; onItemClick relies on position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row view is inflated only when none is recycled, and its TextViews are cached in
			// the tag so reused rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_industry_new, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_idustryTite);
				viewHolder.addtime = (TextView) convertView
						.findViewById(R.id.tv_idustryTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> Newsmap = list.get(position);
			viewHolder.title.setText(Newsmap.get("title"));

			// addtime must be an integer string of Unix seconds; it is multiplied by 1000 into
			// milliseconds, e.g. "1500000000" becomes 1500000000000 before formatting as
			// yyyy-MM-dd HH:mm.
			long mTime = Long.valueOf(String.valueOf(Newsmap.get("addtime")));

			viewHolder.addtime.setText(UtilDate.getDateToString(mTime * 1000,
					"yyyy-MM-dd HH:mm"));
			return convertView;
		}

		private final class ViewHolder {
			private TextView title;
			private TextView addtime;
		}

	}
}
