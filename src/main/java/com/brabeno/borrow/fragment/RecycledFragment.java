/*
 * Shows the recover list: each time the fragment is unhidden, http posts to the recover endpoint
 * with the application's cookie store, and RefreshUI rebuilds list on the UI thread. There is no
 * paging or pull-to-refresh, so each response fully replaces the rows shown by SelfEarnAdapter.
 * The empty-state layout appears when no rows arrive.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.SelfEarnAdapter;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycledFragment extends BaseFragment {

    private SelfEarnAdapter adapter;
    /**
     * Each row is a map keyed by the six field names read from the response.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private XListView mXListView;
    private LinearLayout mNoRecordImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_earn, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mXListView = (XListView) findViewById(R.id.selfRecycleIN);
        mNoRecordImage = (LinearLayout) findViewById(R.id.AllRecycleIN_NoRecycleIN);
        // Pull-to-refresh is off; reloading happens only through onHiddenChanged.
        mXListView.setPullRefreshEnable(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            http();
        }
    }

    private void http() {
        String url = "https://www.lending-app.example/Mobile/Member/recover";
        HttpUtils utl = new HttpUtils();
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            // Attaches BorrowApplication's cookie store when present so its cookies are sent.
            utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
        }
        utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("INFO", "回收中的借款  " + json);
                if (json != null) {
                    // Only a non-null body is handled; the list is rebuilt on the UI thread.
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
                // The list is cleared before parsing, so each response replaces all rows.
                list.clear();
                JSONObject jsonObject1 = new JSONObject(mJson);
                // Rows are read from responseData.list. A missing key or malformed body throws
                // JSONException, leaving only the rows parsed before it.
                JSONObject dataJson = jsonObject1.getJSONObject("responseData");
                JSONArray jsonArray = dataJson.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("no", jsonObject.getString("no"));
                    map.put("djq", jsonObject.getString("djq"));
                    map.put("hkr", jsonObject.getString("hkr"));
                    map.put("bqhsbx", jsonObject.getString("bqhsbx"));
                    map.put("dsbj", jsonObject.getString("dsbj"));
                    map.put("lxglf", jsonObject.getString("lxglf"));
                    list.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (list.size() > 0) {
                mNoRecordImage.setVisibility(View.GONE);
                // When rows exist, a new adapter is created and set on every response.
                adapter = new SelfEarnAdapter(getActivity(), list);
                mXListView.setAdapter(adapter);
            }else {
                mNoRecordImage.setVisibility(View.VISIBLE);
                // On an empty result the old adapter still wraps the now cleared list, so
                // notifying it removes the stale rows from view.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


}
