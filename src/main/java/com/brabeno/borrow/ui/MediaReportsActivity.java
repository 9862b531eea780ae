/*
 * Loads the media-report list once on a plain thread when the screen is created, then parses the
 * JSON array on the UI thread into maps with "title", "addtime" and "id". Those maps feed both the
 * inner adapter and the click handler through the shared list. An empty result shows the
 * placeholder layout instead. Tapping a row opens NoticedeTailsActivity with that row's id as
 * "pid".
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

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;
import com.brabeno.borrow.utils.UtilDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaReportsActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private ListView IndustryNewListView;
	private LinearLayout IndustryNewLinear;
	/**
	 * Filled only on the UI thread by IndustryNewsThread. It is appended to and never cleared,
	 * which is enough because loading happens once from onCreate.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	private final String mPageName = "MediaReportsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry_new);
		initView();
		IndustryNews();
	}
	
	private void initView(){
		initTopBarForLeft("媒体报道");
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
    
    private void IndustryNews(){
    	// The request runs off the main thread. A null result posts nothing, so the list stays
    	// unset and the placeholder keeps its layout visibility.
    	new Thread(){
    		@Override
    		public void run() {
    			super.run();
    			String mUrl = "https://www.lending-platform.example/Mobile/Article/media";
    			String mJson = HttpUtil.getRequest(mUrl);
    			Log.e("INFO", "媒体报道    "+mJson);
    			if (mJson!=null) {
					runOnUiThread(new IndustryNewsThread(mJson));
				}
    		}
    	}.start();
    }
    
    private class IndustryNewsThread implements Runnable{
    	private String mJson;
    	public IndustryNewsThread(String json){
    		this.mJson = json;
    	}
    	
		@Override
		public void run() {
			try {
				JSONArray array = new JSONArray(mJson);
				// Every element needs "title", "addtime" and "id". If element 2 has no "id",
				// getString throws: elements 0 and 1 are already in the list but no adapter is
				// ever attached.
				for(int i=0;i<array.length();i++){
					Map<String, String> map = new HashMap<String, String>();
					JSONObject NewsObject = array.getJSONObject(i);
					map.put("title", NewsObject.getString("title"));
					map.put("addtime", NewsObject.getString("addtime"));
					map.put("id",NewsObject.getString("id"));
					list.add(map);
				}
				// show the empty layout when there are no reports
				if (list.isEmpty()) {
					IndustryNewLinear.setVisibility(View.VISIBLE);
				}else {
					// The adapter is created only after parsing finishes. It reads the activity's
					// list directly rather than a copy.
					IndustryNewAdapter adapter = new IndustryNewAdapter(MediaReportsActivity.this);
					IndustryNewListView.setAdapter(adapter);
					IndustryNewLinear.setVisibility(View.GONE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    }
    
    
    private class IndustryNewAdapter extends BaseAdapter{
    	private Context mContext;
    	private LayoutInflater inflater;
    	public IndustryNewAdapter(Context context){
    		mContext = context;
    		inflater = LayoutInflater.from(mContext);
    	}
    	
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Always 0, so onItemClick looks rows up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			// A new row is inflated only when no view is recycled. Otherwise the holder saved in
			// the tag is reused, which avoids repeated findViewById calls.
			if(arg1 == null){
				holder = new ViewHolder();
				arg1 = inflater.inflate(R.layout.item_industry_new,null);
				holder.title = (TextView) arg1.findViewById(R.id.tv_idustryTite);
				holder.addtime = (TextView) arg1.findViewById(R.id.tv_idustryTime);
				arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			Map<String, String> newsMap = list.get(position);
			holder.title.setText(newsMap.get("title"));
			// addtime is in seconds
			long mTime = Long.valueOf(String.valueOf(newsMap.get("addtime")));
			holder.addtime.setText(UtilDate.getDateToString(mTime*1000, "yyyy-MM-dd HH:mm"));
			return arg1;
		}
		
		private final class ViewHolder{
			private TextView title;
			private TextView addtime;
		}
    	
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// arg2 is the row position. It matches the list index because the adapter shows the list
		// in order and no header is added here.
		String pid = list.get(arg2).get("id");
		Intent intent = new Intent(MediaReportsActivity.this, NoticedeTailsActivity.class);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}
}
