/*
 * Loads the company news list and opens an item's details on tap. onCreate binds the views and
 * starts a POST, sending the application's cookie store when one exists. A successful reply goes
 * to IndustryNewsThread on the UI thread, which parses a JSON array into the shared list. It then
 * either shows the empty-state layout or attaches an adapter over that list. The adapter and the
 * click handler both read the same list by position, so a row's position is also its index in the
 * list.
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
 * 公司动态Activity 类
 */
public class CompanyDynamicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final String mPageName = "CompanyDynamicActivity";

    private LinearLayout IndustryNewLinear;
    // 公司动态列表
    private ListView IndustryNewListView;

    /**
     * Rows hold the string keys title, addtime and id. The list is filled only by
     * IndustryNewsThread.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_new);
        initView();
        IndustryNews();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTopBarForLeft("公司动态");
        IndustryNewListView = (ListView) findViewById(R.id.IndustryNewListView);
        IndustryNewLinear = (LinearLayout) findViewById(R.id.IndustryNewLinear);
        IndustryNewListView.setOnItemClickListener(this);
    }

    /**
     * 访问公司动态网络
     */
    private void IndustryNews() {
        // Starts the request for the news list.
        http();
    }

    private void http() {
        String url = "https://www.lender.example/Mobile/Article/trends";
        HttpUtils utl = new HttpUtils();
        // The shared cookie store is attached only when it is non-null, so any session cookies
        // held by the application go with the request.
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
        }
        utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            // On a failure the list stays empty and the empty-state layout shows.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                IndustryNewLinear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                Log.e("INFO", "公司动态" + "    " + json);
                // A null body is dropped. Nothing is parsed and the view is left as it was.
                if (json != null) {
                    runOnUiThread(new IndustryNewsThread(json));
                }
            }
        });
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

    /**
     * Runs on the UI thread through runOnUiThread, because it sets the adapter and view
     * visibility.
     */
    private class IndustryNewsThread implements Runnable {

        private String mJson;

        public IndustryNewsThread(String json) {
            mJson = json;
        }

        @Override
        public void run() {
            try {
                JSONArray jsonArray = new JSONArray(mJson);
                // Every element must have title, addtime and id. A missing key throws
                // JSONException, which skips the visibility and adapter steps below. Rows added
                // before the bad element stay in the list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    map.put("title", jsonObject.getString("title"));
                    map.put("addtime", jsonObject.getString("addtime"));
                    map.put("id", jsonObject.getString("id"));
                    list.add(map);
                }

                // 无数据时显示空布局
                if (list.size() <= 0) {
                    IndustryNewLinear.setVisibility(View.VISIBLE);
                } else {
                    // The adapter keeps no copy of the rows; getCount and getView read the outer
                    // list directly.
                    IndustryNewAdapter adapter = new IndustryNewAdapter(CompanyDynamicActivity.this);
                    IndustryNewListView.setAdapter(adapter);
                    IndustryNewLinear.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class IndustryNewAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;

        public IndustryNewAdapter(Context context) {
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

        /**
         * Every row reports id 0. onItemClick uses the position, not this id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New row views are inflated and their text views cached in a ViewHolder tag. Recycled
            // views reuse that tag instead of calling findViewById again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_industry_new, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_idustryTite);
                viewHolder.addtime = (TextView) convertView.findViewById(R.id.tv_idustryTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> newsMap = list.get(position);
            viewHolder.title.setText(newsMap.get("title"));

            // addtime is parsed as a whole number of seconds. A value that is not numeric throws
            // NumberFormatException here.
            long mTime = Long.valueOf(String.valueOf(newsMap.get("addtime")));

            // The seconds are turned into milliseconds before formatting. For example, 1000
            // becomes 1000000 ms, shown with minute precision.
            viewHolder.addtime.setText(UtilDate.getDateToString(mTime * 1000, "yyyy-MM-dd HH:mm"));

            return convertView;
        }

        private final class ViewHolder {
            // 标题
            private TextView title;
            // 日期
            private TextView addtime;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the tapped position, which indexes the same list the adapter shows. The row's id
        // string is passed to the details screen as "pid".
        String pid = list.get(arg2).get("id");
        Intent intent = new Intent(CompanyDynamicActivity.this, NoticedeTailsActivity.class);
        intent.putExtra("pid", pid);
        startActivity(intent);
    }
}
