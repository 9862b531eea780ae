/*
 * Walks the user through binding a bank card in four panels, shown one at a time by setVerifyStep.
 * Step 1 chooses a bank and enters a card number. Step 2 confirms and submits the binding. Step 3
 * sends back a verification amount. Step 4 shows the bound card. The "userjson" intent extra
 * decides the starting panel in the first onResume. Each server call runs on a plain Thread
 * through HttpUtil, and a non-null response is posted to a Runnable on the UI thread. That
 * Runnable parses the JSON and moves to the next panel or shows the server's "errmsg". Unbinding
 * is offered from steps 3 and 4 and closes the screen on success.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.BankAuthAdapter;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡认证类
 *
 */
public class BindBankActivity_backup extends BaseActivity implements View.OnClickListener{

    private final String mPageName = "BankAuthActivity";
	private TextView mRealname;
	private Spinner mSpinner;
	private BankAuthAdapter mAdapter;
	private EditText mBankCardNo;
	private Button mNextStep1;
	protected static final String TAG = "BankAuthActivity";
	

	private TextView mRealnameStep2;
	private TextView mBankNameStep2;
	private TextView mBankCardNoStep2;
	private Button mNextStep2;
	
	private EditText mVerifymoney;
	private Button mNextStep3;
	private Button mUnbindBankCardStep3;

	private String name;
	private TextView mShowBindCard;
	private Button mUnbindBankcardStep4;

	private LinearLayout bank_include_step1;
	private LinearLayout bank_include_step2;
	private LinearLayout bank_include_step3;
	private LinearLayout bank_include_step4;

	/**
	 * The user's JSON from the "userjson" extra: "user.name" supplies the real name and the "bank"
	 * object supplies the binding state.
	 */
	private String UserJson = "";//个人全部信息

	/**
	 * Filled by the spinner listener and sent as "bankid" in step 2; both stay empty until the
	 * user makes a selection.
	 */
	private String mInputBankName = "";//输入的银行卡名称
	private String mInputBankId = "";//输入的银行卡id
	private String BankCardNo;
	/**
	 * Set on the first onResume so that returning from another screen does not reset the visible
	 * panel or reload the bank list.
	 */
	private boolean mStepShown;//步骤已按个人信息显示过，回到本页时不再重置

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_auth);
        initViews();
    }

	private void initViews() {
		initTopBarForLeft(getString(R.string.title_bank_auth));
		mRealname = (TextView) findViewById(R.id.realname_info);
        mSpinner = (Spinner) findViewById(R.id.AuthBankCard_Spinner_Bank_1);
        mBankCardNo = (EditText) findViewById(R.id.AuthBankCard_EditText_BankCardNo);
        
        mNextStep1 = (Button) findViewById(R.id.AuthBankCard_Button_NextStep);
        mNextStep1.setOnClickListener(this);
        
        //第一次提交后
        bank_include_step1 =(LinearLayout) findViewById(R.id.bank_include_step1);
        
        mRealnameStep2 = (TextView) findViewById(R.id.realname_info_step2);
        mBankNameStep2 = (TextView) findViewById(R.id.realbank_info_step2);
        mBankCardNoStep2 = (TextView) findViewById(R.id.iscard_step2);
        mNextStep2 = (Button) findViewById(R.id.AuthBankCard_Button_NextStep2);
        mNextStep2.setOnClickListener(this);
        bank_include_step2 = (LinearLayout) findViewById(R.id.bank_include_step2);
      //第二次提交后  Step_3
        mVerifymoney = (EditText) findViewById(R.id.bandbank_verifymoney_step3);
        mNextStep3 = (Button) findViewById(R.id.next_step3);
        mNextStep3.setOnClickListener(this);
        
        mUnbindBankCardStep3 = (Button) findViewById(R.id.unbind_bankcard_step3);
        mUnbindBankCardStep3.setOnClickListener(this);
        bank_include_step3 = (LinearLayout) findViewById(R.id.bank_include_step3);
      //第三次提交后  Step_4
        mShowBindCard = (TextView) findViewById(R.id.showbindbankcard_step4);
        mUnbindBankcardStep4 = (Button) findViewById(R.id.unbind_bankcard_step4);
        bank_include_step4 = (LinearLayout) findViewById(R.id.bank_include_step4);
        
        //添加点击事件
        mUnbindBankcardStep4.setOnClickListener(this);
        
        // The screen needs the "userjson" extra; without any extras getExtras() returns null and
        // this line throws.
        UserJson = (String)getIntent().getExtras().get("userjson");
	}

	/**
	 * Any value outside 1 to 4 closes the activity; a failed bind passes 5 to leave the screen
	 * after showing the error.
	 */
	private void setVerifyStep(int i){
		if(i==1){
			bank_include_step1.setVisibility(View.VISIBLE);
			bank_include_step2.setVisibility(View.GONE);
			bank_include_step3.setVisibility(View.GONE);
			bank_include_step4.setVisibility(View.GONE);
		}else if(i==2){
			bank_include_step1.setVisibility(View.GONE);
			bank_include_step2.setVisibility(View.VISIBLE);
			bank_include_step3.setVisibility(View.GONE);
			bank_include_step4.setVisibility(View.GONE);
		}else if(i==3){
			bank_include_step1.setVisibility(View.GONE);
			bank_include_step2.setVisibility(View.GONE);
			bank_include_step3.setVisibility(View.VISIBLE);
			bank_include_step4.setVisibility(View.GONE);
		}else if(i==4){
			bank_include_step1.setVisibility(View.GONE);
			bank_include_step2.setVisibility(View.GONE);
			bank_include_step3.setVisibility(View.GONE);
			bank_include_step4.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName);
        // Only the first resume decides the starting panel. Analytics is still reported on every
        // resume.
        if(mStepShown){
        	return;
        }
        mStepShown = true;
        try {
        	JSONObject jsonObject = new JSONObject(UserJson);
        	JSONObject userObject = jsonObject.getJSONObject("user");
		    name = userObject.getString("name");
			mRealname.setText(name );
			JSONObject jsonBank=  jsonObject.getJSONObject("bank");
			boolean isCrte = jsonBank.getBoolean("isCrte");
			// Starting-panel rule: "isCrte" true means the card is already verified, so step 4
			// shows "card". Otherwise a non-empty "address" means binding was submitted, so step 3
			// asks for the amount. Otherwise step 1 starts from scratch.
			if(isCrte==true){
				setVerifyStep(4);
				mShowBindCard.setText(jsonBank.getString("card"));
			}else{
				// optString returns "" for a missing key, so an absent "address" falls through to
				// step 1.
				String Address = jsonBank.optString("address");
				if(!Address.equals("")){
					setVerifyStep(3);
				}else{
					setVerifyStep(1);
					//开启一个线程获取数据   并将数据设置到Spinner的Adapter上面
					GetBankDataThread();
					mSpinner.setSelection(0,true);
					//对Spinner 添加点击事件
					mSpinner.setOnItemSelectedListener(new SpinnerOnItem());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }
    
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.AuthBankCard_Button_NextStep: //提交绑定信息的  下一步按钮
			NextStep1();
			break;
		case R.id.AuthBankCard_Button_NextStep2: //提交绑定信息的第二步按钮
			// Uses the bank id from the spinner and the card number saved by NextStep1, so step 2
			// relies on step 1 having run first.
			bindBank(String.valueOf(mInputBankId),BankCardNo);//绑定银行卡
			break;
		case R.id.next_step3: //第三次提交验证的按钮
			bankAuthStep_3();
			break;
		case R.id.unbind_bankcard_step3://第三步解绑银行卡按钮
		// Both unbind buttons share one handler, so unbinding behaves the same from the pending
		// and the verified panels.
		case R.id.unbind_bankcard_step4://完成第三步后 解绑银行卡按钮
			unbindBankCard();
			break;

		default:
			break;
		}
	}
	
	private void unbindBankCard() {
		new Thread(){
			@Override
			public void run() {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("username", BorrowApplication.getInstance().getCurrentUser().getUsername());
				String json = HttpUtil.postRequest(Constants.WEB_SERVER + "unbindUserBank.do", map);
				if(json!=null){
					runOnUiThread(new UnbindBankCardUIThread(json));
				}
			}
		}.start();
	}

	/**
	 * 进入第二步
	 */
	private void NextStep1() {
		 // Moves to step 2 only when the trimmed card number passes the Luhn check. The
		 // confirmation labels below are filled in either case, from the current name, bank name
		 // and card number.
		 boolean isCard; 
		 BankCardNo = mBankCardNo.getText().toString().trim();
	        if(BankCardNo!=null&&!BankCardNo.isEmpty()){
	        	 isCard = checkBankCard(BankCardNo);
					if(isCard==true){
						setVerifyStep(2);
					}else{
						Toast.makeText(BindBankActivity_backup.this, "银行卡不合法", Toast.LENGTH_SHORT).show();
					}
	        }else{
	        	Toast.makeText(BindBankActivity_backup.this, "银行卡不合法", Toast.LENGTH_SHORT).show();
	        }
	        try {
				JSONObject jsonObject = new JSONObject(UserJson);
				JSONObject userObject = jsonObject.getJSONObject("user");
			    name = userObject.getString("name");
			    mRealnameStep2.setText(name);
			    mBankNameStep2.setText(mInputBankName);
			    mBankCardNoStep2.setText(BankCardNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 绑定银行卡
	 * @param bankid
	 * @param bankno
	 */
	private void bindBank(final String bankid,final String bankno) {
		// The bind request runs off the UI thread; GetBindBankResult moves to step 3 on
		// "issuccess" or shows "errmsg" and closes the screen.
		new Thread(){
			@Override
			public void run() {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("username", BorrowApplication.getInstance().getCurrentUser().getUsername());
				map.put("bankid", bankid);
				map.put("bankno", bankno);
				String  json = HttpUtil.postRequest(Constants.WEB_SERVER + "bindBank.do",map );
				if(json!=null){
					runOnUiThread(new GetBindBankResult(json));
				}
			}
		}.start();
	}
	
	/**
	 * 开启一个线程，获取银行数据，设置在Spinner上面
	 */
	private void GetBankDataThread() {
		// Loads the bank list with a GET request off the UI thread. SetBankToSpinner builds the
		// adapter from the response on the UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String json = HttpUtil.getRequest(Constants.WEB_SERVER + "getBanks.do");
				if (json != null) {
					runOnUiThread(new SetBankToSpinner(json));
				}
			};
		}.start();
	}
	
	/**
	 * 第三步提交验证信息
	 */
	private void bankAuthStep_3() {
			new Thread(){
				@Override
				public void run() {
					super.run();
		        	String MoneyTransferred_step3 = mVerifymoney.getText().toString().trim();//打款后需要回填
		        	// An empty amount sends no request, and no message is shown to the user.
		        	if(!"".equals(MoneyTransferred_step3)){
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("username", BorrowApplication.getInstance().getCurrentUser().getUsername());
						map.put("money", MoneyTransferred_step3);
						String json = HttpUtil.postRequest(Constants.WEB_SERVER + "bindBankCommit.do", map);
						if(json!=null){
							runOnUiThread(new GetStep_3(json));
						}
		        	}
				}
			}.start();
	}
	
	/**
	 * Handles the step-3 result: on success only the step-3 and step-4 panels are toggled, and the
	 * step-4 card text is not filled in here.
	 */
	private void paseDateStep_3(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		boolean issuccess = jsonObject.getBoolean("issuccess");
		if(issuccess){
			bank_include_step3.setVisibility(View.GONE);
			bank_include_step4.setVisibility(View.VISIBLE);
		}else{
			String err = jsonObject.getString("errmsg");
			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 校验银行卡号（末位为Luhn校验位）
	 */
	private static boolean checkBankCard(String cardId) {
		// Splits the number into body and last digit and compares that digit with the Luhn digit
		// computed from the body. A one-digit input leaves an empty body, which yields 'N' and
		// fails.
		char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
		return bit != 'N' && cardId.charAt(cardId.length() - 1) == bit;
	}

	/**
	 * 按Luhn算法计算不含校验位卡号的校验位，卡号非法时返回'N'
	 */
	private static char getBankCardCheckCode(String nonCheckCodeCardId) {
		// The body must be non-blank and digits only; anything else returns 'N'.
		if(nonCheckCodeCardId != null && nonCheckCodeCardId.trim().length() != 0 && nonCheckCodeCardId.matches("\\d+")){
			char[] chs = nonCheckCodeCardId.trim().toCharArray();
			int luhmSum = 0;
			// Walks from the rightmost body digit and doubles every other digit starting with it
			// (j even), folding a two-digit product into its digit sum. For body 7992739871: 1→2,
			// 7, 8→16→7, 9, 3→6, 7, 2→4, 9, 9→18→9, 7. The sum is 67.
			for(int i = chs.length - 1, j = 0; i >= 0; i--, j++){
				int k = chs[i] - '0';
				if(j % 2 == 0){
					k *= 2;
					k = k / 10 + k % 10;
				}
				luhmSum += k;
			}
			// The check digit is (10 − sum % 10) as a char, or '0' when the sum is a multiple of
			// ten; for a sum of 67 it is '3', so 79927398713 passes.
			return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
		}
		return 'N';
	}
	
	private class UnbindBankCardUIThread implements Runnable {
		private String mJson;
		public UnbindBankCardUIThread(String json) {
			super();
			this.mJson = json;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				// The unbind reply uses a "state" flag instead of "issuccess". Success finishes
				// the activity, and failure stays on the current panel.
				boolean state = jsonObject.getBoolean("state");
				if(state){
					Toast.makeText(BindBankActivity_backup.this, "解除绑定成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					String errmsg = jsonObject.getString("errmsg");
					Toast.makeText(BindBankActivity_backup.this, errmsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	private class GetStep_3 implements Runnable {

		private String mJson;

		public GetStep_3(String json) {
			super();
			this.mJson = json;
		}

		@Override
		public void run() {
			try {
				paseDateStep_3(mJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private class SetBankToSpinner implements Runnable {
		private String mJson;
		public SetBankToSpinner(String json) {
			super();
			this.mJson = json;
		}
		
		@Override
		public void run() {
			try {
				// The spinner adapter is replaced with one built from the parsed list;
				// SpinnerOnItem reads its items by position.
				mAdapter = new BankAuthAdapter(BindBankActivity_backup.this, parseBankData(mJson));
				mSpinner.setAdapter(mAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The response must be a JSON array whose elements each have "id", "icon" and "name"; a
		 * missing key aborts the whole list.
		 */
		private List<Map<String, Object>> parseBankData(String json) throws JSONException {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			JSONArray jsonArray = new JSONArray(json);
			for(int i=0;i<jsonArray.length();i++){
				Map<String,Object> map = new HashMap<String,Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("id", jsonObject.getString("id"));
				map.put("icon", jsonObject.getString("icon"));
				map.put("name", jsonObject.getString("name"));
				list.add(map);
			}
			return list;
		}
	}

	private class GetBindBankResult implements Runnable {

		private String mJson;

		public GetBindBankResult(String json) {
			super();
			this.mJson = json;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				// "issuccess" decides the next panel; a missing key throws and leaves the panel
				// unchanged.
				boolean isuceesee = jsonObject.getBoolean("issuccess");
				if (isuceesee) {
					setVerifyStep(3);
				} else {
					String msg = jsonObject.getString("errmsg");
					Toast.makeText(BindBankActivity_backup.this, msg, Toast.LENGTH_SHORT).show();
					setVerifyStep(5);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	@SuppressWarnings("unchecked")
	private class SpinnerOnItem implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3) {
			// Each item is one of the maps built by parseBankData, so "name" and "id" are Strings.
			Map<String, Object> map = (Map<String, Object>)mAdapter.getItem(position);
			mInputBankName = (String) map.get("name");
			mInputBankId  = (String) map.get("id");

		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		
		}
	}

}
