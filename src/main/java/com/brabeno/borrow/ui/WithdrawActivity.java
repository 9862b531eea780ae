/*
 * Runs a two-step withdrawal screen by switching between two included layouts. On each resume it
 * reads the user JSON passed as the "userjson" extra. If its status is "2", it posts to the
 * drawcash endpoint: a success reply fills the balance and bank cards into the step-two form
 * (message 7), and any other reply shows the step-one prompt with step set to "2" (message 6). The
 * step string decides what the step-one button does: open identity verification, or fetch the card
 * list and hand it to BindBankActivity. In step two, the SMS code button starts a 120-second
 * countdown driven by the handler, and confirming checks the amount on a background thread before
 * posting it with the password, code and selected bank type.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 常量
	 */
	private static final String Tag = "WithdrawActivity";

	// umeng 统计功能
	private final String mPageName = "WithdrawActivity";

	/**
	 * Views
	 */
	private Button withdrawButton;
	/**
	 * Its label and clickability are driven only by the message-5 countdown in the handler.
	 */
	private Button withdraw_GetVerifyCode;
	/**
	 * 表示第一步的提现说明信息
	 */
	private TextView CashMoney_1;
	/**
	 * 表是第一步的layout
	 */
	private LinearLayout layoutWathdrawInclude_1;
	/**
	 * 第一步的提示文字
	 */
	private TextView withdraw_text;
	private TextView CashMoney_2;
	private TextView owncard;
	private Spinner bank;
	private TextView withdrawHint_2;
	/**
	 * 第二步的EditeText
	 */
	private EditText CashMoney_EditText;
	private EditText withdraw_Passwd;
	private EditText withdraw_VerifyCode;
	/**
	 * 第二步的两个按钮
	 */
	private Button Button_CashRule;
	private Button Button_ConfirmCash;
	private LinearLayout layoutWathdrawInclude_2;

	/**
	 * 变量
	 */
	private String UserJson = "";
	private JSONObject jsonObject;
	private String tname;
	private String withdraw_owncard;
	/**
	 * Countdown state for the SMS button: each message 5 decrements it, and the tick that reaches
	 * 1 or lower resets it to 120. Setting it to 1 elsewhere makes the next tick end the countdown
	 * early.
	 */
	private int seconds = 120;
	/**
	 * 表示银行卡
	 */
	private String withdraw_bank;
	private String banktype;
	/**
	 * Available balance from the "AvlBal" field of the drawcash reply, used by mentionMoney as the
	 * upper bound. It stays 0.0 until that reply arrives, so before then every amount fails the
	 * bound.
	 */
	private double cashMoney;
	/**
	 * 表示 选择的 bank
	 */
	private String mSelectbank = null;
	/**
	 * Bank type at the spinner's selected position, posted as "banktype"; it is null until the
	 * spinner reports a selection.
	 */
	private String mSelectbanktype = null;
	/**
	 * 银行卡下拉列表的适配器
	 */
	private ArrayAdapter<CharSequence> bank_adapter;

	/**
	 * Selected spinner position; it also indexes the bank-type array, which is built in the same
	 * order as the names.
	 */
	private Integer mBankPositive;
	private boolean isCrte;
	private String bankNamesFromSV;
	/**
	 * bankNames and bankTypes are filled together from each entry of the "bank" array, so spinner
	 * position i pairs with bankTypes.get(i).
	 */
	private List<String> bankNames = new ArrayList<String>();
	private List<String> bankTypes = new ArrayList<String>();
	// step 为 "1" 时跳转实名认证，为 "2" 时获取银行卡
	private String step = "1";

	/**
	 * 处理子线程中的消息
	 */
	private Handler handler = new Handler() {
		// Dispatches on msg.what: 1 and 2 report the SMS request, 2 also cutting the countdown
		// short; 3 and 4 report the withdrawal, 3 also closing the screen; 5 is a countdown tick;
		// 6 shows step one with the card prompt; 7 shows step two filled from the drawcash reply.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(WithdrawActivity.this, "获取验证码成功", Toast.LENGTH_SHORT)
				.show();
			} else if (msg.what == 2) {
				Toast.makeText(WithdrawActivity.this, "获取验证码失败", Toast.LENGTH_SHORT)
				.show();
				// The next pending tick of message 5 then finishes the countdown and re-enables
				// the button.
				seconds = 1;
			} else if (msg.what == 3) {
				Toast.makeText(WithdrawActivity.this, "提现成功", Toast.LENGTH_SHORT)
				.show();
				WithdrawActivity.this.finish();
			} else if (msg.what == 4) {
				Toast.makeText(WithdrawActivity.this, "提现失败", Toast.LENGTH_SHORT)
				.show();
			} else if (msg.what == 5) {
				seconds--;
				// No further tick is scheduled here, so the countdown ends by itself; starting
				// from 120, the label runs from 119 down to 2 before the button returns.
				if (seconds <= 1) {
					withdraw_GetVerifyCode.setClickable(true);
					withdraw_GetVerifyCode.setText("获取验证码");
					seconds = 120;
				} else {
					// The pending delayed message is what keeps the countdown going; onDestroy
					// removes it.
					handler.sendEmptyMessageDelayed(5, 1000);
					withdraw_GetVerifyCode.setClickable(false);
					withdraw_GetVerifyCode.setText(String.valueOf(seconds)
							+ "秒 获取验证码");
				}
			} else if (msg.what == 6) {
				setVerifyStep(1);
				// From now on the step-one button fetches the card list instead of opening
				// identity verification.
				step = "2";
				withdraw_text.setText(R.string.cash_prompt);

			} else if (msg.what == 7) {
				setVerifyStep(2);
				CashMoney_2.setText(String.valueOf(cashMoney));
				owncard.setText(withdraw_owncard);
				// The arrays are snapshots, so the adapter and the selection listener keep
				// matching contents even if a later reply clears the lists.
				String[] bankNamesArray = new String[bankNames.size()];
				bankNames.toArray(bankNamesArray);
				String[] bankTypesArray = new String[bankTypes.size()];
				bankTypes.toArray(bankTypesArray);

				bank.setPrompt("请选择银行卡");
				bank_adapter = new ArrayAdapter<CharSequence>(
						WithdrawActivity.this, R.layout.simple_spinner,
						bankNamesArray);
				bank_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				bank.setAdapter(bank_adapter);
				bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// This position indexes both the displayed names and bankTypesArray, which
						// share one order.
						mBankPositive = bank.getSelectedItemPosition();
						mSelectbank = bank.getSelectedItem().toString();
						mSelectbanktype = bankTypesArray[mBankPositive];

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initViews();
	}

	private void initViews() {

		initTopBarForLeft(getString(R.string.title_withdraw));

		withdrawButton = (Button) findViewById(R.id.withdrawButton);
		withdrawButton.setOnClickListener(this);

		withdraw_GetVerifyCode = (Button) findViewById(R.id.withdraw_GetVerifyCode);
		withdraw_GetVerifyCode.setOnClickListener(this);

		CashMoney_1 = (TextView) findViewById(R.id.CashMoney_Include_1);
		layoutWathdrawInclude_1 = (LinearLayout) findViewById(R.id.layoutWathdrawInclude_1);
		withdraw_text = (TextView) findViewById(R.id.withdraw_text);

		CashMoney_2 = (TextView) findViewById(R.id.withdraw_CashMoney);
		owncard = (TextView) findViewById(R.id.withdraw_owncard);
		bank = (Spinner) findViewById(R.id.withdraw_bank);
		withdrawHint_2 = (TextView) findViewById(R.id.withdrawHint);
		CashMoney_EditText = (EditText) findViewById(R.id.CashMoney_EditText);
		withdraw_Passwd = (EditText) findViewById(R.id.withdraw_Passwd);
		withdraw_VerifyCode = (EditText) findViewById(R.id.withdraw_VerifyCode);
		Button_CashRule = (Button) findViewById(R.id.Button_CashRule);
		Button_CashRule.setOnClickListener(this);
		Button_ConfirmCash = (Button) findViewById(R.id.Button_ConfirmCash);
		Button_ConfirmCash.setOnClickListener(this);
		layoutWathdrawInclude_2 = (LinearLayout) findViewById(R.id.layoutWathdrawInclude_2);

		// The user JSON is parsed once here, and onResume reads the parsed object on every resume.
		UserJson = (String) getIntent().getExtras().get("userjson");
		try {
			jsonObject = new JSONObject(UserJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 页面统计 Umeng
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);

		try {
			// This runs on every resume, so coming back from identity verification or card binding
			// re-checks the status and reloads the balance and cards.
			if (UserJson != null) {
				// 表示已实名认证，可以进入提现的步骤了
				if (jsonObject.getString("status").equals("2")) {
					tname = jsonObject.getString("tname");
					checkCard();
				} else {
					// 表示还没有实名认证
					setVerifyStep(1);
					step = "1";
					withdraw_text.setText(R.string.binder_identity_no);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计 Umeng
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends a running countdown, which would otherwise tick on for up to two minutes.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawButton:
			if (step.equals("1")) {
				Intent intent = new Intent(WithdrawActivity.this,
						InformationActivity.class);
				startActivity(intent);
			} else if (step.equals("2")) {
				// 请求银行卡列表
				http();
			}
			break;
		case R.id.withdraw_GetVerifyCode:
			// 请求服务器，获得验证码
			getCode();
			break;
		case R.id.Button_ConfirmCash:
			// 提现 上传数据服务器
			mentionMoney();
			break;
		case R.id.Button_CashRule:
			startActivity(new Intent(WithdrawActivity.this, WithdrawMoneyRuleActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the bank list needed for card binding, sending only the session cookies. An empty
	 * body is ignored; any other body is parsed and forwarded on the UI thread by
	 * sendDataToBindBank.
	 */
	private void http() {
		String url = "https://www.borrow.example/Mobile/Member/getbankcard";
		HttpUtils utl = new HttpUtils();
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String bankNamesFromSV = arg0.result;
				if (!bankNamesFromSV.equals("")) {
					runOnUiThread(new sendDataToBindBank(bankNamesFromSV));
				}
			}
		});
	}

	private void checkCard() {
		httpcheckCard();
	}

	/**
	 * Posts to drawcash with no body parameters, only the session cookies. A reply with success
	 * true carries the balance, the account name and a "bank" value holding the card array. Any
	 * other reply sends the user back to step one through message 6.
	 */
	private void httpcheckCard() {
		String url = "https://www.borrow.example/Mobile/Member/drawcash";
		HttpUtils utl = new HttpUtils();
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(WithdrawActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;

				System.out.println("提现返回的数据" + json);
				if (json != null) {
					try {
						JSONObject Json = new JSONObject(json);
						// optBoolean treats a missing or non-boolean "success" as false, which
						// routes to message 6.
						boolean bank_value = Json.optBoolean("success");
						// 在这里解析传来的信息咯
						if (bank_value) {
							// 返回的success = true
							try {
								// getString also accepts an embedded array and returns its JSON
								// text, which JSONArray then parses again.
								String bank = Json.getString("bank");
								// ("AvlBal")获取账号余额
								cashMoney = Json.getDouble("AvlBal");
								withdraw_owncard = Json.getString("tname");
								JSONArray bankArray = new JSONArray(bank);
								// The lists are cleared first so that repeated resumes do not
								// append duplicate cards.
								bankNames.clear();
								bankTypes.clear();
								for (int i = 0; i < bankArray.length(); i++) {
									JSONObject value = bankArray
											.getJSONObject(i);
									// 获取bank节点
									withdraw_bank = value.getString("bank");
									System.out.println("提现返回的数据ddd"
											+ withdraw_bank);
									banktype = value.getString("banktype");
									System.out.println("提现返回的数据ddd"
											+ banktype);
									bankNames.add(withdraw_bank);
									bankTypes.add(banktype);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This is sent even after a parse error, so step two shows whatever
							// balance and cards were read before the failing field.
							handler.sendEmptyMessage(7);
						} else {
							// 返回的success = false
							handler.sendEmptyMessage(6);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Lists for the card-binding screen: entry i holds the "name" and "bank" values of the i-th
	 * array element.
	 */
	private List<String> bankNameList = new ArrayList<String>();
	private List<String> bankBankList = new ArrayList<String>();

	/**
	 * Throws at the first element lacking "bank" or "name", which leaves the lists holding only
	 * the elements before it.
	 */
	private void resolveBankData(String data) throws JSONException {
		System.out.println(data);
		JSONArray bankArray = new JSONArray(data);
		bankNameList.clear();
		bankBankList.clear();
		for (int i = 0; i < bankArray.length(); i++) {
			JSONObject json = bankArray.getJSONObject(i);
			String bank = json.getString("bank");
			String name = json.getString("name");
			bankNameList.add(name);
			bankBankList.add(bank);
		}
	}

	/**
	 * Runs on the UI thread through runOnUiThread and opens BindBankActivity in "draw" mode. tname
	 * is already set here, because step "2" is only reached through the verified branch of
	 * onResume.
	 */
	private class sendDataToBindBank implements Runnable {
		private String mJson;

		public sendDataToBindBank(String json) {
			this.mJson = json;
		}

		public void run() {
			try {
				resolveBankData(mJson);
				String[] bankNamesArray = new String[bankNameList.size()];
				bankNameList.toArray(bankNamesArray);
				String[] bankNamesbankArrays = new String[bankBankList.size()];
				bankBankList.toArray(bankNamesbankArrays);
				Intent intent = new Intent(WithdrawActivity.this,
						BindBankActivity.class);
				intent.putExtra("type", "draw");
				intent.putExtra("tname", tname);
				intent.putExtra("bankNamesArray", bankNamesArray);
				intent.putExtra("bankNamesbankArrays", bankNamesbankArrays);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送短信需要的请求
	 */
	private void getCode() {
		// The countdown starts before the request goes out, so the button is disabled at once; a
		// failed request ends it through message 2.
		handler.sendEmptyMessage(5);
		httpCode();
	}

	private void httpCode() {
		String url = "https://www.borrow.example/Mobile/Member/drawcash";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sendsms", "1");// 设置需要上传给服务器的参数
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					if (json != null) {
						JSONObject jsonObject = new JSONObject(json);
						// If "success" is missing, getBoolean throws into the catch, so no toast
						// appears and the countdown runs its full length.
						Boolean success = jsonObject.getBoolean("success");
						if (success) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						// A null body ends the countdown on the next tick without showing any
						// toast.
						seconds = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据网络的返回给出对应的步骤信息
	 * 
	 * @param step
	 */
	private void setVerifyStep(int step) {
		// Any other value leaves both layouts as they are.
		if (step == 1) {
			// 第一步显示
			layoutWathdrawInclude_1.setVisibility(View.VISIBLE);
			layoutWathdrawInclude_2.setVisibility(View.GONE);
		} else if (step == 2) {
			layoutWathdrawInclude_1.setVisibility(View.GONE);
			layoutWathdrawInclude_2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开启子线程校验输入的金额，符合要求则提交提现请求
	 */
	private void mentionMoney() {
		// The checks run off the UI thread, so every outcome is shown by posting a toast Runnable
		// back with runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String money = CashMoney_EditText.getText().toString().trim();
				String passwd = withdraw_Passwd.getText().toString().trim();
				String code = withdraw_VerifyCode.getText().toString().trim();
				// Only the amount and the code are required here; an empty password still passes
				// these checks.
				if (money.equals("") || code.equals("")) {
					runOnUiThread(new ToastUIThread());
				} else {
					double slfeMoney;
					try {
						slfeMoney = Double.parseDouble(money);
					} catch (NumberFormatException e) {
						// A lone decimal point holds no amount: told as an empty one.
						runOnUiThread(new ToastUIThread());
						return;
					}
					// With a balance of 300.0, an amount of 30 gives the minimum toast, 300 is
					// posted, and 0 or 300.01 gives the over-balance toast.
					if (slfeMoney > 0.0 && slfeMoney <= cashMoney) {
						if (slfeMoney < 50) {
							runOnUiThread(new ToastMoneyThread());
						} else {
							// The trimmed text, not the parsed double, is what gets posted.
							postInfoNew(money, passwd, code);
						}
					} else {
						runOnUiThread(new ToastInputMoney());
					}
				}
			}
		}.start();
	}

	/**
	 * Shown for an empty amount or code, and for an amount that does not parse.
	 */
	private class ToastUIThread implements Runnable {
		@Override
		public void run() {
			Toast.makeText(WithdrawActivity.this,
					R.string.toast_input_money_unable_empty, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shown when the amount is not above zero or exceeds the available balance.
	 */
	private class ToastInputMoney implements Runnable {

		@Override
		public void run() {
			Toast.makeText(WithdrawActivity.this,
					R.string.toast_input_money_unable_gt_KhuntiMoney,
					Toast.LENGTH_SHORT).show();
		}
	}

	private class ToastMoneyThread implements Runnable {

		@Override
		public void run() {
			Toast.makeText(WithdrawActivity.this, "至少提现50元",
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unused")
	private void postInfo(String money) {
		SerializableMap tmpmap = new SerializableMap();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", BorrowApplication.getInstance().getCurrentUser()
				.getUsername());
		map.put("money", money);
		tmpmap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", tmpmap);
		Intent intent = new Intent(WithdrawActivity.this, PayActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("url", Constants.WEB_SERVER + "cash.do");
		startActivity(intent);
		finish();
	}

	private void postInfoNew(String money, String passwd, String code) {
		httppostInfoNew(money, passwd, code);
	}

	/**
	 * Uses the same drawcash URL as the balance check and the SMS request, with different body
	 * parameters: password, amount, SMS code and the spinner's bank type.
	 */
	private void httppostInfoNew(String money, String passwd, String code) {
		String url = "https://www.borrow.example/Mobile/Member/drawcash";
		HttpUtils utl = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("newpassword", passwd);// 设置需要上传给服务器的参数
		params.addBodyParameter("money", money);
		params.addBodyParameter("smscode", code);
		params.addBodyParameter("banktype", mSelectbanktype);
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(WithdrawActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				System.out.println("测试中的数据：" + json);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						// If "success" is missing, getBoolean throws into the catch, so neither
						// message 3 nor message 4 is sent and the screen stays as it is.
						Boolean success = jsonObject.getBoolean("success");
						if (success) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
