/*
 * Shows a paged list of transfer records of type loan_waiting, with an empty-state layout when
 * there are none. Becoming visible, pull-to-refresh and load-more call http, which posts for the
 * current page using the application's cookie store. A non-null body goes to RefreshUI on the UI
 * thread, which parses it into list and updates RecordAdapter. The clear flag and the static
 * mPager carry state from a request to its response: clear chooses replace or append, and a failed
 * load-more steps mPager back.
 */
package com.brabeno.borrow.fragment;

import android.os.Bundle;
import android.util.Log;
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
import com.brabeno.borrow.adapter.RecordAdapter;
import com.brabeno.borrow.bean.UndertakeInfo;
import com.brabeno.borrow.utils.HttpUtil;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可借记录
 */
public class RecordFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener {

    private XListView recordlistview;
    private LinearLayout mNoRecordImage;
    /**
     * Backing list shared with RecordAdapter; parses change it in place.
     */
    private List<UndertakeInfo> list =new ArrayList<UndertakeInfo>();
    private RecordAdapter recordAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, resets to page 1 and reloads with clearing, but through
        // UpdataListView, which fetches the endpoint without a page suffix.
        if(!hidden){
            mPager = 1;
            clear = true;
            runOnWorkThread(new UpdataListView());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment becomes visible to the user, loads page 1 directly and replaces the
        // list.
        if (isVisibleToUser){
            mPager = 1;
            clear = true;
            http();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initViews() {
        mNoRecordImage = (LinearLayout) findViewById(R.id.AllbRecordList_NoRecordImage);
        recordlistview =(XListView) findViewById(R.id.recordlistview);
        recordlistview.setXListViewListener(this);
    }
    private void http()
    {
        // The page number is appended to the path, so page 2 ends in /p/2.
        String url = "https://www.lending-app.example/Mobile/Member/transferlist/type/loan_waiting/p/" + mPager;
        HttpUtils utl =new HttpUtils();
        // Reuses BorrowApplication's cookie store when one exists, so its cookies go with the
        // request.
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
        }
        utl.send(HttpRequest.HttpMethod.POST,url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
                // Only a load-more (clear false) advanced mPager, so only then is it rolled back.
                if (!clear) {
                    mPager--;
                }
                refreshLoad();
                refreshPull();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("Record_Msg", json);
                if (json!= null){
                    runOnUiThread(new RefreshUI(json));
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }
    /**
     * Work-thread path that fetches synchronously through HttpUtil.getRequest and posts a non-null
     * result to RefreshUI.
     */
    private class UpdataListView implements Runnable{

        @Override
        public void run() {
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("username",
                    BorrowApplication.getInstance().getCurrentUser().getUsername());
            String json = HttpUtil.getRequest(
                    "https://www.lending-app.example/Mobile/Member/transferlist/type/loan_waiting");
            System.out.println("RecordFragment" + json);
            if (json != null) {
                runOnUiThread(new RefreshUI(json));
            }
        }
    }
    private class RefreshUI implements Runnable {

        private String mJson = null;

        public RefreshUI(String json) {
            mJson = json;
        }

        @Override
        public void run() {
            // clear must be set before the request is sent; here it decides whether the response
            // replaces or extends list.
            if (clear) {
                list.clear();
            }
            try {
                parseProjectJson(mJson);
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }else{

                    recordAdapter = new RecordAdapter(getActivity(), list);
                    recordlistview.setAdapter(recordAdapter);
                }
                if (list.size() > 0) {
                    // Load-more is offered only when the length is a multiple of mCount: 10 items
                    // enable it, 7 disable it.
                    recordlistview.setPullLoadEnable(list.size() % mCount == 0);
                    recordlistview.setPullRefreshEnable(true);
                    mNoRecordImage.setVisibility(View.GONE);
                } else {
                    // With no records the placeholder is shown and the pull flags are left as they
                    // were.
                    mNoRecordImage.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
            }finally {
                // Runs whether parsing succeeded or not, so both indicators are always stopped.
                refreshLoad();
                refreshPull();
            }
        }
    }
    /**
     * 解析Json
     *
     * @param json
     * @throws JSONException
     */
    private void parseProjectJson(String json) throws JSONException {
        // Expects an object whose data member holds a list array. Each element needs every listed
        // key and an integer apr; otherwise JSONException stops the loop with the earlier rows
        // already added.
        JSONObject jsonObject1 = new JSONObject(json);
        JSONObject dataJson = jsonObject1.getJSONObject("data");
        JSONArray jsonArray = dataJson.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            UndertakeInfo undertakeInfo=new UndertakeInfo();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            undertakeInfo.setid(jsonObject.getString("id"));
            undertakeInfo.setlid(jsonObject.getString("lid"));
            undertakeInfo.setadd_date(jsonObject.getString("add_date"));
            undertakeInfo.setusername(jsonObject.getString("username"));
            undertakeInfo.setchengben(jsonObject.getString("chengben"));
            undertakeInfo.setshengqi(jsonObject.getString("shengqi"));
            undertakeInfo.setapr(jsonObject.getInt("apr"));
            undertakeInfo.setamount(jsonObject.getString("amount"));
            undertakeInfo.setTrans_date(jsonObject.getString("trans_date"));
            list.add(undertakeInfo);
        }
    }
    private void refreshLoad() {
        if (recordlistview.getPullLoading()) {
            recordlistview.stopLoadMore();
        }
    }

    private void refreshPull() {
        if (recordlistview.getPullRefreshing()) {
            recordlistview.stopRefresh();
        }
    }
    private static final int mCount = 10;
    /**
     * Static page counter, one for all RecordFragment instances.
     */
    private static int mPager = 1;
    /**
     * True means the next response replaces list; refresh and visibility set it, and load-more
     * clears it.
     */
    private boolean clear = true;
    @Override
    public void onRefresh() {
        // Restarts at page 1 with load-more off until RefreshUI decides from the result size.
        mPager = 1;
        recordlistview.setPullLoadEnable(false);
        clear = true;
        http();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before http reads it; a failure steps it back.
        mPager++;
        clear = false;
        http();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
