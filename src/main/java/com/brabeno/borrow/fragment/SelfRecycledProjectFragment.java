/*
 * Lists the member's investment projects each time this fragment is shown. A cookie-bearing POST
 * to the invest endpoint returns JSON, and RefreshUI turns its responseData.list array into row
 * maps. It then either builds a new SelfProjectAdapter over them or shows the empty-record view.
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
import com.brabeno.borrow.adapter.SelfProjectAdapter;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的项目 - 已回收
 *
 */
public class SelfRecycledProjectFragment extends BaseFragment {

    private SelfProjectAdapter mAdapter;
    private XListView mXListView;
    private LinearLayout mNoRecordImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_project, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mXListView = (XListView) findViewById(R.id.selfProjectxListView);
        mNoRecordImage = (LinearLayout) findViewById(R.id.AllRecordList_NoRecordImage);
        // Disables pull-to-refresh, so showing the fragment again is the only way to reload.
        mXListView.setPullRefreshEnable(false);
    }

    /**
     * Reloads on every transition to shown. Nothing runs when hidden or on first creation unless
     * onHiddenChanged is called.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            http();
        }
    }
    /**
     * A failed request changes nothing, so the list keeps its previous contents and visibility
     * state.
     */
    private void http() {
        String url = "https://www.lender.example/Mobile/Member/invest";
        HttpUtils utl = new HttpUtils();
        //Http协议设置cookie
        if (BorrowApplication.getInstance().getCookieStore()!=null){
            utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
        }
        utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String json) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "我的投资记录  " + json);
				if (json!=null){
					runOnUiThread(new RefreshUI(json));
				}
			}
		});
    }

    /**
     * Row maps with title, no, id, amount, addtime and status values, all kept as strings. The
     * same list object is reused and handed to each new adapter.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private class RefreshUI implements Runnable {

        private String mJson;

        public RefreshUI(String json) {
            mJson = json;
        }

        @Override
        public void run() {
            try{
                // Clearing before parsing means a reply that fails at the top level leaves the
                // list empty, which then shows the no-record view. A failure midway through the
                // array keeps only the rows parsed before it.
                list.clear();
                JSONObject jsonObject = new JSONObject(mJson);
                // 获取所有的投资列表
                JSONObject responseDataObject = jsonObject.getJSONObject("responseData");
                JSONArray listJson = responseDataObject.getJSONArray("list");
                for (int i = 0; i < listJson.length(); i++) {
                    JSONObject listObject = listJson.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", listObject.getString("title"));
                    map.put("no", listObject.getString("no"));
                    map.put("id", listObject.getString("id"));
                    map.put("amount", listObject.getString("amount"));
                    map.put("addtime", listObject.getString("addtime"));
                    map.put("status", listObject.getString("status"));
                    list.add(map);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            if (list.size()>0){
                mNoRecordImage.setVisibility(View.GONE);
                // A fresh adapter is attached on every non-empty load rather than notifying the
                // old one, so the list view rebinds completely each time.
                mAdapter = new SelfProjectAdapter(getActivity(), list);
                mXListView.setAdapter(mAdapter);
            } else {
                // In this case no adapter is set, so mXListView keeps whatever adapter a previous
                // load attached.
                mNoRecordImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
