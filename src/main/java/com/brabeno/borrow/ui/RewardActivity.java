/*
 * Shows the user's referral link and code, fetched from the server, and lets the user copy either
 * one to the clipboard. Each onResume calls http(). Its POST callback stores url and code in
 * fields and signals the handler, which writes them into the text views or shows an error toast.
 * Long-pressing a text view or tapping the matching button copies the stored value, so copies
 * always use the values from the last successful response.
 */
package com.brabeno.borrow.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖励
 */
public class RewardActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		initViews();
	}

	/**
	 * 初始化控件信息
	 */
	private void initViews() {
		initTopBarForLeft(getString(R.string.reward_title));
		// cm has to be set here, before any click or long click, because every copy path writes
		// through it.
		cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mTextRule = (TextView) findViewById(R.id.reward_rule);
		mTextRule.setText(getString(R.string.test));
		
		mTextCode = (TextView) findViewById(R.id.reward_code);
		mTextCode.setOnLongClickListener(this);
		mTextLink = (TextView) findViewById(R.id.reward_link);
		mTextLink.setOnLongClickListener(this);
		reward_help = (TextView) findViewById(R.id.reward_help);
		reward_help.setOnClickListener(this);
		reward_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		// The rule panel becomes visible only when the help text is tapped in onClick; nothing
		// here hides it again.
		reward_linear_rule = (LinearLayout) findViewById(R.id.reward_linear_rule);
		
		
		mBtnlink = (Button) findViewById(R.id.reward_button_link);
		mBtnlink.setOnClickListener(this);
		mBtncode = (Button) findViewById(R.id.reward_button_code);
		mBtncode.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);

		// This runs on every resume, so coming back to this screen fetches the link and code
		// again.
		http();
	}

	private void http() {
		String url = "https://www.lending-app.example/Mobile/Member/userinvest";
		HttpUtils utl = new HttpUtils();
		// The shared cookie store is attached only when BorrowApplication holds one; otherwise the
		// request goes out with no stored cookies.
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("INFO", "奖励  " + json);
						try {
							JSONObject mJson = new JSONObject(json);
							// getBoolean throws if success is missing or not boolean. That
							// exception, like any other parse error, lands in the catch, which
							// only logs it, so no message is sent and the views keep their text.
							boolean status = mJson.getBoolean("success");
							if (status) {
								// RewardActivity.this is needed because the local variable url
								// shadows the field.
								RewardActivity.this.url = mJson.getString("userurl");
								code = mJson.getString("salt");
								// Both fields are set before the message is sent, so handleMessage
								// reads the new values.
								handler.sendEmptyMessage(1);

							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. A what of 1 means data arrived and 2 means the server reported
	 * failure.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mTextLink.setText(url);
				mTextCode.setText(code);
				
				
				
			} else if (msg.what == 2) {
				Toast.makeText(RewardActivity.this, 
						getString(R.string.reward_net_err), Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * 长按操作
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v == mTextLink) {
			cm.setText(url);
			Toast.makeText(RewardActivity.this, "复制成功",
					Toast.LENGTH_SHORT).show();
		} else if (v == mTextCode) {
			cm.setText(code);
			Toast.makeText(RewardActivity.this, "复制成功",
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// The buttons copy without a toast, while the long-press path also confirms with one.
		if (view == reward_help) {
			reward_linear_rule.setVisibility(View.VISIBLE);
		}else if(view ==mBtncode){
			cm.setText(code);
		}else if(view == mBtnlink){
			cm.setText(url);
		}
	}

	private final String mPageName = "RewardActivity";

	private TextView mTextCode;

	private LinearLayout mTextCodeCopy;

	private TextView mTextLink;

	private LinearLayout mTextLinkCopy;

	private TextView mTextRule;
	
	private TextView reward_help;
	
	private LinearLayout reward_linear_rule;

	private String url = "";

	private String code = "";
	
	private ClipboardManager cm;
	
	private Button mBtnlink,mBtncode;

}
