/*
 * Shows a paged list of investment projects filtered by one of four status tabs, with a red cursor
 * under the selected tab. A tab click, pull-to-refresh, load-more or re-show builds a
 * GetProjectData task and runs it through runOnWorkThread. That task picks a status URL from its
 * state number, appends the current page and calls http, which posts the request. A non-null
 * response body becomes a ParseJson task on the UI thread, which replaces or extends projectList
 * and updates the adapter; failures go through the handler to showErrTips. The page counter mPager
 * and projectState are shared by all these steps, so a failed load-more must roll the page back.
 */
package com.brabeno.borrow.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.ProjectAdapter;
import com.brabeno.borrow.bean.InvestInfo;
import com.brabeno.borrow.ui.InvestActivity;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目
 */
public class ProjectFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener, View.OnClickListener {

    private XListView mListView;
    private ProjectAdapter adapter;
    /**
     * Backing list handed to ProjectAdapter on the first parse; later parses change this same list
     * in place and only notify the adapter.
     */
    private List<InvestInfo> projectList = new ArrayList<InvestInfo>();
    private Button btn_allProject, btn_tenderProject,btn_refundProject,btn_fulfillProject;
    /**
     * Cursor bar under the tabs; its x offset is the tab index times cursorwidth.
     */
    private TextView tv_wire;
    /**
     * 游标宽度
     */
    private int cursorwidth;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    private void initViews() {
        initTopBarForOnlyTitle(getActivity().getString(R.string.title_project));

        mListView =(XListView) findViewById(R.id.xListView);
        btn_allProject = (Button) findViewById(R.id.btn_allProject);
        btn_allProject.setOnClickListener(this);
        btn_tenderProject = (Button) findViewById(R.id.btn_tenderProject);
        btn_tenderProject.setOnClickListener(this);
        btn_refundProject = (Button) findViewById(R.id.btn_refundProject);
        btn_refundProject.setOnClickListener(this);
        btn_fulfillProject = (Button) findViewById(R.id.btn_fulfillProject);
        btn_fulfillProject.setOnClickListener(this);
        /**
         * 得到屏幕宽度，获取下方游标的宽度
         */
        tv_wire = (TextView)findViewById(R.id.tv_wire);

        // Reads the display width in pixels so the cursor can be sized to one quarter of the
        // screen, one slot per tab.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;  //得到屏幕宽度

        ViewGroup.LayoutParams lp = tv_wire.getLayoutParams();
        // Integer division, stored for onClick: on a 1080 px wide screen each slot is 270 px, so
        // the cursor positions are 0, 270, 540 and 810, and any remainder pixels are dropped.
        cursorwidth = lp.width = width /4;
        // The all-projects tab starts selected, matching the initial projectState of 1 and the
        // cursor at x 0.
        btn_allProject.setSelected(true);
        tv_wire.setLayoutParams(lp);


        tv_wire.setBackgroundColor(Color.RED);
        tv_wire.setX(0);

        /**
         * XListView相关设置
         */
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        mListView.pullRefreshing();
        // Resets the page counter, which is static and may still hold a value left by an earlier
        // instance.
        mPager = 1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // when fragment's hidden change,this method will be called.
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, reloads page 1 of the current tab and replaces
        // the list.
        if (!hidden){
            runOnWorkThread(new GetProjectData(true, projectState));
        }
    }
    /**
     * Posts to url with no parameters; mState true means a first-page load that replaces the list,
     * false means a load-more that appends.
     */
    public void http(String url, final boolean mState) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                // A failed load-more has already advanced mPager, so it is stepped back: if page 3
                // fails, mPager returns to 2 and the next load-more asks for page 3 again.
                if (!mState) mPager--;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                if (json != null) {
                    // Parsing and adapter updates are posted to the UI thread because they touch
                    // projectList and the list view.
                    runOnUiThread(new ParseJson(json, mState));
                } else {
                    // A null body is treated like a failure and shows the network error.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Built when the fragment object is constructed, so it handles messages on that thread's
     * looper; message 1 is the only code sent and shows the network error.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showErrTips();
                    break;
            }
            return false;
        }
    });
    /**
     * Shows the network error toast and stops whichever of the load-more and refresh indicators is
     * running, so the list is not left spinning.
     */
    private void showErrTips() {
        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
        refreshLoad();
        refreshPull();
    }
    /**
     * Expects a top-level JSON array of project objects and appends one InvestInfo per element to
     * projectList. Every listed key is required, and a missing key or a non-integer ltype or
     * status throws JSONException partway through, leaving the elements before it already
     * appended.
     */
    private void parseProjectJson(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            InvestInfo investInfo = new InvestInfo();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            investInfo.setmId(jsonObject.getString("id"));
            investInfo.setTitle(jsonObject.getString("title"));
            investInfo.setApr(jsonObject.getString("apr"));
            investInfo.setDeadline(jsonObject.getString("deadline"));
            investInfo.setMinimum(jsonObject.getString("buy_min"));
            investInfo.setMaximun(jsonObject.getString("buy_max"));
            investInfo.setLtype(jsonObject.getInt("ltype"));
            investInfo.setAmount(jsonObject.getString("amount"));
            investInfo.setUsableMoney(jsonObject.getString("shengyumoney"));
            investInfo.setPercent(jsonObject.getString("percent"));
            investInfo.setStatus(jsonObject.getInt("status"));
            investInfo.setExptime(jsonObject.getString("exptime"));
            investInfo.setFulltime(jsonObject.getString("fulltime"));
            projectList.add(investInfo);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getActivity(),InvestActivity.class);
        // The list position is one ahead of the adapter index here, so position 1 opens the first
        // project.
        InvestInfo Info=(InvestInfo) adapter.getItem(position-1);
        // Passes every project field to InvestActivity as a separate extra; percent travels under
        // the key progress.
        intent.putExtra("id",Info.getmId());
        intent.putExtra("title",Info.getTitle());
        intent.putExtra("apr", Info.getApr());
        intent.putExtra("deadline", Info.getDeadline());
        intent.putExtra("buy_min", Info.getMinimum());
        intent.putExtra("buy_max",Info.getMaximun());
        intent.putExtra("ltype", Info.getLtype());
        intent.putExtra("amount", Info.getAmount());
        intent.putExtra("shengyumoney", Info.getUsableMoney());
        intent.putExtra("progress",Info.getPercent());
        intent.putExtra("status", Info.getStatus());
        intent.putExtra("exptime", Info.getExptime());
        intent.putExtra("fulltime", Info.getFulltime());
        getActivity().startActivity(intent);
    }

    /**
     * Page size: a list length that is a whole multiple of this keeps load-more enabled.
     */
    private static final int mCount = 10;
    /**
     * Page number appended to the request URL; being static, it is one counter for every
     * ProjectFragment instance.
     */
    private static int mPager = 1;

    @Override
    public void onRefresh() {
        // Every tab does the same thing with its own state: restart at page 1, disable load-more
        // until the response decides, and fetch with clearing. A projectState outside 1 to 4 does
        // nothing.
        switch (projectState){
            case 1:
                mPager = 1;
                mListView.setPullLoadEnable(false);
                runOnWorkThread(new GetProjectData(true,1));
                break;
            case 2:
                mPager=1;
                mListView.setPullLoadEnable(false);
                runOnWorkThread(new GetProjectData(true,2));
                break;
            case 3:
                mPager=1;
                mListView.setPullLoadEnable(false);
                runOnWorkThread(new GetProjectData(true,3));
                break;
            case 4:
                mPager=1;
                mListView.setPullLoadEnable(false);
                runOnWorkThread(new GetProjectData(true,4));
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the task runs so GetProjectData reads the new number; http
        // steps it back on failure. Load-more never clears the list.
        switch (projectState){
            case 1:
                mPager ++;
                runOnWorkThread(new GetProjectData(false,1));
                break;
            case 2:
                mPager ++;
                runOnWorkThread(new GetProjectData(false,2));
                break;
            case 3:
                mPager ++;
                runOnWorkThread(new GetProjectData(false,3));
                break;
            case 4:
                mPager ++;
                runOnWorkThread(new GetProjectData(false,4));
                break;
        }
    }

    /**
     * Both helpers stop an indicator only when it is running, so they can be called after any
     * response.
     */
    private void refreshLoad() {
        if (mListView.getPullLoading()) {
            mListView.stopLoadMore();
        }
    }

    private void refreshPull() {
        if (mListView.getPullRefreshing()) {
            mListView.stopRefresh();
        }
    }
    /**
     * 当前项目的所属状态
     */
    private int projectState = 1;
    /**
     * 当前项目的所属状态改变后，小游标随之移动
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each case highlights its own button and resets the other three to the normal colour. It
        // then moves the cursor to its slot index times cursorwidth, stores state 1 to 4 in button
        // order, and reloads page 1 of that tab with clearing.
        switch (v.getId()){
            case R.id.btn_allProject:
                btn_allProject.setTextColor(getResources().getColor(R.color.home_color_bottom_text_press1));
                btn_tenderProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_refundProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_fulfillProject.setTextColor(getResources().getColor(R.color.project_state));
                tv_wire.setX(0);
                projectState = 1;
                runOnWorkThread(new GetProjectData(true, projectState));
                break;
            case R.id.btn_tenderProject:
                btn_allProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_tenderProject.setTextColor(getResources().getColor(R.color.home_color_bottom_text_press1));
                btn_refundProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_fulfillProject.setTextColor(getResources().getColor(R.color.project_state));
                tv_wire.setX(cursorwidth);
                projectState = 2;
                runOnWorkThread(new GetProjectData(true, projectState));
                break;
            case R.id.btn_refundProject:
                btn_allProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_tenderProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_refundProject.setTextColor(getResources().getColor(R.color.home_color_bottom_text_press1));
                btn_fulfillProject.setTextColor(getResources().getColor(R.color.project_state));
                tv_wire.setX(cursorwidth * 2);
                projectState = 3;
                runOnWorkThread(new GetProjectData(true, projectState));
                break;
            case R.id.btn_fulfillProject:
                btn_allProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_tenderProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_refundProject.setTextColor(getResources().getColor(R.color.project_state));
                btn_fulfillProject.setTextColor(getResources().getColor(R.color.home_color_bottom_text_press1));
                tv_wire.setX(cursorwidth * 3);
                projectState = 4;
                runOnWorkThread(new GetProjectData(true, projectState));
                break;
            default:
                break;
        }
    }


    /**
     * Work-thread task that builds the page URL for one tab and hands it to http; mState is true
     * for a replace-the-list load and false for load-more.
     */
    private class GetProjectData implements Runnable{

        private boolean mState;
        private int mPState;
        public GetProjectData(boolean state, int pState){
            mState=state;
            mPState = pState;
            // The reset happens on the creating thread before run, so a first-page load always
            // asks for page 1 even if mPager had been advanced.
            if (state) mPager = 1;
        }
        @Override
        public void run() {
            // The URL uses mPager as it stands when run executes; a state outside 1 to 4 sends no
            // request.
            switch (mPState) {
                case 1:
                    String url = "https://www.lending-app.example/Mobile/Project/index/status/all/p/" + mPager;
                    http(url, mState);
                    break;
                case 2:
                    String NewUrl = "https://www.lending-app.example/Mobile/Project/index/status/new/p/" + mPager;
                    http(NewUrl, mState);
                    break;
                case 3:
                    String fullUrl = "https://www.lending-app.example/Mobile/Project/index/status/full/p/" + mPager;
                    http(fullUrl, mState);
                    break;
                case 4:
                    String finshUrl = "https://www.lending-app.example/Mobile/Project/index/status/finsh/p/" + mPager;
                    http(finshUrl, mState);
                    break;
            }
        }

    }
    /**
     * UI-thread task that merges one response into projectList and updates the list view.
     */
    private class ParseJson implements Runnable {

        private String mJson;

        private boolean mState;

        public ParseJson(String json, boolean state) {
            mJson = json;
            mState = state;
        }

        @Override
        public void run() {
            try {
                // A first-page load replaces the list; a load-more keeps it and appends.
                if (mState) {
                    projectList.clear();
                }
                parseProjectJson(mJson);
                // The adapter is created on the first successful parse and reused afterwards,
                // wrapping the same projectList.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ProjectAdapter(getActivity(), projectList);
                    mListView.setAdapter(adapter);
                }

                if (projectList.size() > 0) {
                    System.out.println("projectList.size()我的长度"+projectList.size());
                    // Load-more stays on only when the list length is a multiple of mCount: 20
                    // items enable it, 23 disable it.
                    mListView.setPullLoadEnable(projectList.size() % mCount == 0);
                    mListView.setPullRefreshEnable(true);
                } else {
                    // An empty result turns off both pull directions.
                    mListView.setPullLoadEnable(false);
                    mListView.setPullRefreshEnable(false);
                }
                refreshLoad();
                refreshPull();

            } catch (Exception e) {
                // Any exception, including malformed JSON, shows the error toast and stops the
                // indicators; items parsed before the failure stay in projectList.
                e.printStackTrace();
                showErrTips();
            }
        }
    }

}
