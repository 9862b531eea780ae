/*
 * Shows a single article fetched from the server, identified by the "pid" extra of the launching
 * intent. onCreate binds the two text views and reads pid, then starts a background thread that
 * performs the GET. Any non-null response is handed to IndustryNewsThread on the UI thread, which
 * parses it and fills the views. Analytics page start and end calls wrap onResume and onPause.
 */
package com.brabeno.borrow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticedeTailsActivity extends BaseActivity {
    private final String mPageName = "NoticedeTailsActivity";

    private String pid;
    private TextView noticeded_title;
    private TextView noticeded_body;
    static float density;
    static Point size;
    private Handler handler;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticede_tails);
        initViews();
        IndustryNews();
    }

    private void initViews() {
        initTopBarForLeft("资讯内容");
        this.noticeded_title = (TextView) this.findViewById(R.id.noticede_title);
        this.noticeded_body = (TextView) this.findViewById(R.id.noticede_body);
        Intent intent = getIntent();
        // pid must be read here, before IndustryNews runs, because the request URL is built from
        // it. If the extra is absent, the concatenation appends the text "null" to the URL.
        pid = intent.getStringExtra("pid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }


    private void IndustryNews() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The request runs on a plain background thread because HttpUtil.getRequest
                // blocks. A null result leaves the views empty with no message.
                String requestUrl = "https://www.lending.example/Mobile/Article/content/id/" + pid;
                String json = HttpUtil.getRequest(requestUrl);
                Log.e("INFO", "行业新闻    " + json);
                if (json != null) {
                    runOnUiThread(new IndustryNewsThread(json));
                }
            }
        }.start();
    }

    private class IndustryNewsThread implements Runnable {
        private String mJson = "";

        public IndustryNewsThread(String Json) {
            mJson = Json;
        }

        @SuppressLint("NewApi")
        public void run() {
            try {
                // Runs on the UI thread via runOnUiThread, so the views can be set directly. A
                // missing "title" or "body" key throws JSONException, which is only printed, and
                // neither view is updated.
                final JSONObject newstailsJson = new JSONObject(mJson);
                String title = newstailsJson.getString("title");
                // Only the literal entity "&nbsp;" is turned into a space, so "a&nbsp;b" becomes
                // "a b"; other HTML is left as-is.
                String body = newstailsJson.getString("body").replaceAll("&nbsp;", " ");
                noticeded_title.setText(title);
                noticeded_body.setText(body);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
