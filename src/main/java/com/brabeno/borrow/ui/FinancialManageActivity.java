/*
 * Shows an account statistics menu whose first row carries the available balance passed in the
 * "kyye" extra. On every resume it posts to the stats endpoint with the shared cookie store, and
 * financeManageThread parses the reply on the UI thread into the double fields. onItemClick then
 * forwards subsets of those fields, plus a sum and a difference, as extras to the detail screens
 * behind rows 1 to 4. The fields stay 0 until a reply has been parsed, and row 0 opens nothing.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.FinancialManagementAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财统计
 */
public class FinancialManageActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Passed to both onPageStart and onPageEnd so the analytics page session opened in onResume is
     * closed under the same name in onPause.
     */
    private final String mPageName = "FinancialManageActivity";

    private ListView listviewfinancial;
    private FinancialManagementAdapter financialManagementAdapter;

    /**
     * Written only by financeManageThread.run from the responseData keys of the same names and
     * read by onItemClick; a tap before the first successful parse forwards 0.0.
     */
    private double mydtj = 0;
    private double mytj = 0;
    private double yhgl = 0;
    private double jzsy = 0;
    private double dsbj = 0;
    private double dsjly = 0;
    private double dzbs = 0;
    private double dslxglf = 0;

    /**
     * Cumulative totals, forwarded together to WithdrawRecordActivity for row 2.
     */
    private double ljtz = 0;
    private double ljhs = 0;
    private double ljtx = 0;
    private double ljcz = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_manage);
        initViews();
    }

    /**
     * The rows are built once here from the intent extra; the stats response only fills the fields
     * and never changes these rows.
     */
    private void initViews() {
        initTopBarForLeft("理财统计");
        listviewfinancial = (ListView) findViewById(R.id.listviewfinancial);
        listviewfinancial.setOnItemClickListener(this);
        // If the extra is absent, balance is null and string concatenation makes the row tip read
        // "null元".
        String balance = getIntent().getStringExtra("kyye");
        financialManagementAdapter = new FinancialManagementAdapter(
                this, initData(balance));
        listviewfinancial.setAdapter(financialManagementAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName);
        // Reissued on every resume, so the figures refresh after the user returns from a detail
        // screen.
        financeManage();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    // 理财统计
    private void financeManage() {
        http();
    }

    private void http() {
        String url = "https://www.lender.example/Mobile/Member/stats";
        HttpUtils utl = new HttpUtils();
        // The session cookies are attached only when the application holds a cookie store;
        // otherwise the request goes out without them.
        if (BorrowApplication.getInstance().getCookieStore() != null) {
            utl.configCookieStore(BorrowApplication.getInstance()
                    .getCookieStore());
        }
        utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("INFO", "理财统计 " + json);
                // A null body is dropped and onFailure does nothing, so in both cases the fields
                // keep their previous values.
                if (json != null) {
                    // Parsing is posted to the UI thread, which is where onItemClick reads the
                    // same fields.
                    runOnUiThread(new financeManageThread(json));

                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }

    /**
     * Five rows whose order fixes the positions that onItemClick switches on (0 to 4); reordering
     * them changes which screen a tap opens. The line/icon/title/tips/arrow keys are what
     * FinancialManagementAdapter receives for each row.
     */
    private List<Map<String, Object>> initData(String balance) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("line", Constants.SELF_NOT_LINE);
        item1.put("icon", R.drawable.icon_usable_money);
        item1.put("title", getResources().getString(R.string.available_balance_ky));
        item1.put("tips", balance + "元");
        item1.put("arrow", Constants.SELF_NOT_ARROW);
        list.add(item1);

        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("line", Constants.SELF_HAS_LINE);
        item2.put("icon", R.drawable.icon_recharge_record);
        item2.put("title", "理财统计");
        item2.put("tips", "");
        item2.put("arrow", Constants.SELF_HAS_ARROW);
        list.add(item2);

        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("line", Constants.SELF_NOT_LINE);
        item3.put("icon", R.drawable.icon_withdraw_record);
        item3.put("title", "我的累计");
        item3.put("tips", "");
        item3.put("arrow", Constants.SELF_HAS_ARROW);
        list.add(item3);

        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("line", Constants.SELF_HAS_LINE);
        item4.put("icon", R.drawable.icon_account_balance);
        item4.put("title", "我的待收");
        item4.put("tips", "");
        item4.put("arrow", Constants.SELF_HAS_ARROW);
        list.add(item4);

        Map<String, Object> item5 = new HashMap<String, Object>();
        item5.put("line", Constants.SELF_NOT_LINE);
        item5.put("icon", R.drawable.icon_investment);
        item5.put("title", "我的奖励");
        item5.put("tips", "");
        item5.put("arrow", Constants.SELF_HAS_ARROW);
        list.add(item5);

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions follow the order built in initData; position 0, the balance row, matches no
        // case and does nothing.
        switch (position) {
            case 1://充值记录
                // The "imf" extra is derived as jzsy minus yhgl, e.g. jzsy 1500.0 and yhgl 1000.0
                // give 500.0.
                Intent rr = new Intent(this, RechargeRecordActivity.class);

                //我的统计接口参数数据
                //余额管理
                rr.putExtra("yhgl", yhgl);
                //净值收益
                rr.putExtra("jzsy", jzsy);
                //投资总额
                rr.putExtra("imf",jzsy - yhgl);
                startActivity(rr);
                break;

            case 2://提现记录
                Intent wr = new Intent(this, WithdrawRecordActivity.class);
                //累计投资
                wr.putExtra("ljtz", ljtz);
                //累计回收
                wr.putExtra("ljhs",ljhs);
                //累计提现
                wr.putExtra("ljtx",ljtx);
                //累计充值
                wr.putExtra("ljcz",ljcz);
                startActivity(wr);
                break;

            case 3://投标记录
                // The "dsa" extra is the sum dsbj + dsjly, e.g. 2000.0 + 150.0 gives 2150.0.
                Intent br = new Intent(this, UserAssetsActivity.class);
                //待收账户
                br.putExtra("dsa",dsbj+dsjly);
                //待收本金
                br.putExtra("dsbj",dsbj);
                //待收及利息
                br.putExtra("dsjly",dsjly);
                //待收笔数
                br.putExtra("dzbs",dzbs);

                startActivity(br);
                break;

            case 4://推广记录
                Intent er = new Intent(this, EarningsActivity.class);

                // All extras in this switch are doubles, so the receiving screens must read them
                // with getDoubleExtra.
                er.putExtra("mytj",mytj);
                er.putExtra("mydtj",mydtj);
                startActivity(er);
                break;
        }
    }


    // 理财统计
    private class financeManageThread implements Runnable {
        private String mJson;

        public financeManageThread(String json) {
            mJson = json;
        }

        @Override
        public void run() {
            JSONObject resOBJ;
            try {
                // The body must be a JSON object holding a "responseData" object; otherwise a
                // JSONException is thrown before any field changes.
                JSONObject jsonObject = new JSONObject(mJson);
                resOBJ = jsonObject.getJSONObject("responseData");
                // getDouble throws when a key is missing or not numeric; because the fields are
                // assigned in order, a failure partway leaves the earlier fields updated and the
                // later ones with their old values.
                mydtj = resOBJ.getDouble("mydtj");
                mytj = resOBJ.getDouble("mytj");
                yhgl = resOBJ.getDouble("yhgl");
                jzsy = resOBJ.getDouble("jzsy");
                dsbj = resOBJ.getDouble("dsbj");
                dsjly = resOBJ.getDouble("dsjly");
                dzbs = resOBJ.getDouble("dzbs");
                dslxglf = resOBJ.getDouble("dslxglf");

                ljtz = resOBJ.getDouble("ljtz");
                ljhs = resOBJ.getDouble("ljhs");
                ljtx = resOBJ.getDouble("ljtx");
                ljcz = resOBJ.getDouble("ljcz");

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


}
