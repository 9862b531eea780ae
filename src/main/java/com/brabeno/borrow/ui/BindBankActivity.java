/*
 * Binds a bank card for the signed-in user. The starting Intent supplies the holder name and two
 * parallel arrays: display names for the spinner, and bank codes at the same positions. On submit
 * the two card entries must match after trimming. The bank code at the spinner's position and the
 * card number are then posted as form fields with the application's cookie store, so the server
 * sees the current session. The answer's success flag decides between showing msg and closing, or
 * showing errmsg and staying. Analytics page tracking through MobclickAgent starts in onResume and
 * ends in onPause.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BindBankActivity extends BaseActivity implements View.OnClickListener {

	private final String mPageName = "BindBankActivity";

	private TextView mCardOwn;
	private Spinner mSpinner;
	private EditText mCardNum;
	private EditText mCardSure;
	private Button mSubmit;
	/**
	 * bank代码，与银行名称一一对应
	 */
	private String[] bankNamesbankArrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_binder);
		initViews();
	}

	private void initViews() {
		initTopBarForLeft(getString(R.string.title_binder_bank));
		mCardOwn = (TextView) findViewById(R.id.bank_binder_cardown);
		mSpinner = (Spinner) findViewById(R.id.bank_binder_card_cash);
		mCardNum = (EditText) findViewById(R.id.bank_binder_cardNum);
		mCardSure = (EditText) findViewById(R.id.bank_binder_card_sure);
		mSubmit = (Button) findViewById(R.id.bank_binder_button);
		mSubmit.setOnClickListener(this);

		// The holder name is whatever the caller put in the "tname" extra.
		mCardOwn.setText(getIntent().getStringExtra("tname"));
		// Must have the same order and length as bankNamesArray, because onClick indexes it by
		// spinner position.
		bankNamesbankArrays = getIntent().getStringArrayExtra("bankNamesbankArrays");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getIntent().getStringArrayExtra("bankNamesArray"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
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

	@Override
	public void onClick(View v) {
		String cardNum = mCardNum.getText().toString().trim();
		// Both entries are trimmed before comparing, so " 6222 " and "6222" count as a match.
		if (!cardNum.equals(mCardSure.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.bank_num_err), Toast.LENGTH_SHORT).show();
			return;
		}
		// The spinner position picks the matching code; for example, position 2 sends
		// bankNamesbankArrays[2] as banktype.
		http(bankNamesbankArrays[mSpinner.getSelectedItemPosition()], cardNum);
	}

	/**
	 * 提交银行卡
	 */
	private void http(String banktype, String bankcard) {
		String url = "https://www.lending.example/Mobile/Member/savebankcard";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("banktype", banktype);
		params.addBodyParameter("bankcard", bankcard);
		// Hands the application's store to xUtils so this request carries the session cookies set
		// at login.
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance().getCookieStore());
		}
		// send returns at once, and xUtils delivers the callbacks on the main thread, which is why
		// Toast and finish are called directly inside them.
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "绑定银行卡 " + json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					// getBoolean throws JSONException when "success" is missing or not a boolean;
					// the catch below only prints it.
					if (jsonObject.getBoolean("success")) {
						Toast.makeText(BindBankActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						// The screen closes only after a successful bind.
						finish();
					} else {
						Toast.makeText(BindBankActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
