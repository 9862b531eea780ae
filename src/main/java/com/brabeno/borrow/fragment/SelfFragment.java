/*
 * Shows the signed-in member's account page: a fixed eight-row menu, the nickname, points and six
 * money totals. The rows are built once when the activity is created, but the totals are only
 * fetched when the fragment is shown again while resumed. Showing the fragment then refreshes the
 * points, attaches or refreshes the adapter and posts to the member info endpoint. The reply fills
 * the money fields and the kyye value that the statistics row forwards. The recharge and withdraw
 * rows first post to the security endpoint and choose a screen from its reply, using the shared
 * cookie store when it exists.
 */
package com.brabeno.borrow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.SelfListAdapter;
import com.brabeno.borrow.ui.CapitalDetailsyActivity;
import com.brabeno.borrow.ui.FinancialManageActivity;
import com.brabeno.borrow.ui.InformationActivity;
import com.brabeno.borrow.ui.RechargeActivity;
import com.brabeno.borrow.ui.RewardActivity;
import com.brabeno.borrow.ui.SelfInvestActivity;
import com.brabeno.borrow.ui.SettingActivity;
import com.brabeno.borrow.ui.WithDrawBindBankActivity;
import com.brabeno.borrow.view.DampView;
import com.brabeno.borrow.view.ListViewInScrollView;
import com.brabeno.borrow.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener both for the menu rows (by position) and for the avatar view.
 */
public class SelfFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private final static String TAG = SelfFragment.class.getSimpleName();

	private RoundImageView mAvater;

	private ImageView mCover;

	private ListViewInScrollView mListView;
	private SelfListAdapter mSelfListAdapter;

	private DampView mDampView;
	private TextView mNickname;
	private TextView mSelfIntegral;
	private TextView mExpectEarn;
	private TextView tv_accountRental, tv_userMoney, tv_frostMoney,
			tv_dueRental, tv_interest,tv_total_interest;
	/**
	 * True only between onResume and onPause, so onHiddenChanged ignores visibility changes that
	 * happen while the fragment is not resumed.
	 */
	private boolean isViewed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_self, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * Must run after the layout is inflated, which onActivityCreated guarantees. mCover is handed
	 * to mDampView so that view can act on the cover image.
	 */
	private void initViews() {
		initTopBarForOnlyTitle(getActivity().getString(R.string.title_self));
		mAvater = (RoundImageView) findViewById(R.id.avater);
		mAvater.setOnClickListener(this);
		mCover = (ImageView) findViewById(R.id.cover);
		mCover.setOnClickListener(this);
		mDampView = (DampView) findViewById(R.id.dampView);
		mDampView.setImageView(mCover);
		mListView = (ListViewInScrollView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		mNickname = (TextView) findViewById(R.id.text_nickname);
		mSelfIntegral = (TextView) findViewById(R.id.self_integral);
		tv_accountRental = (TextView) findViewById(R.id.tv_accountRental);
		tv_userMoney = (TextView) findViewById(R.id.tv_userMoney);
		tv_frostMoney = (TextView) findViewById(R.id.tv_frostMoney);
		tv_dueRental = (TextView) findViewById(R.id.tv_dueRental);
		tv_interest = (TextView) findViewById(R.id.tv_interest);
		tv_total_interest = (TextView)findViewById(R.id.tv_total_interest);
		// Filling the rows here ensures that list already holds all eight entries before
		// onHiddenChanged builds the adapter or memberCenter reads index 6.
		initResource();
	}

	@Override
	public void onResume() {
		super.onResume();
		isViewed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isViewed = false;
	}

	/**
	 * Re-fetches on every show rather than once, so totals changed elsewhere appear when the user
	 * returns to this tab.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isViewed) {
			mSelfIntegral.setText(String.valueOf(BorrowApplication
					.getInstance().getCurrentUser().getIntegral()));
			// The adapter is created lazily on the first visible show and reused afterwards.
			// memberCenter depends on it being non-null, which this branch guarantees.
			if (mSelfListAdapter == null) {
				mSelfListAdapter = new SelfListAdapter(getActivity(), list);
				mListView.setAdapter(mSelfListAdapter);
			} else {
				mSelfListAdapter.notifyDataSetChanged();
			}
			memberCenter();
		}
	}

	/**
	 * Menu rows, each a map with line, icon, title, tips and arrow keys. It is shared by reference
	 * with SelfListAdapter, so changes here need notifyDataSetChanged. Index order is what
	 * onItemClick switches on.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	

	/**
	 * Clears before adding, so calling it twice still yields exactly eight rows rather than
	 * sixteen. The line flag alternates to group rows: 0 has it, 1 and 2 do not, and 3 starts the
	 * next group.
	 */
	private List<Map<String, Object>> initResource() {
		list.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_HAS_LINE);
		map.put("icon", R.drawable.icon_money);
		map.put("title", "我要充值");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_NOT_LINE);
		map.put("icon", R.drawable.icon_bank_card);
		map.put("title", "我要提现");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_NOT_LINE);
		map.put("icon", R.drawable.icon_slfe_message);
		map.put("title", "资金明细");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_HAS_LINE);
		map.put("icon", R.drawable.icon_info);
		map.put("title", "安全认证");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_NOT_LINE);
		map.put("icon", R.drawable.icon_slfe_invest);
		map.put("title", "投资记录");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_NOT_LINE);
		map.put("icon", R.drawable.icon_finance);
		map.put("title", "理财统计");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_HAS_LINE);
		map.put("icon", R.drawable.icon_award);
		map.put("title", "奖励");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("line", Constants.SELF_HAS_LINE);
		map.put("icon", R.drawable.icon_setting);
		map.put("title", "设置");
		map.put("tips", "");
		map.put("arrow", Constants.SELF_HAS_ARROW);
		list.add(map);
		return list;
	}

	/**
	 * Raw kyye string from the last member info reply. It stays null until MemberCenterThread has
	 * run, and case 5 forwards whatever it holds at tap time.
	 */
	private String kyye;

	/**
	 * Positions map one-to-one to the rows of initResource, so reordering those rows means
	 * reordering these cases. Rows 0 and 1 go through a network check before any screen opens,
	 * while the others start an activity directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			recharge();
			break;
		case 1:
			checkSecurity();
			break;
		case 2:
			startActivity(new Intent(getActivity(),
					CapitalDetailsyActivity.class));
			break;
		case 3: {
			Intent intent = new Intent(getActivity(),
					InformationActivity.class);
			startActivity(intent);
		}
			break;
		case 4:
			startActivity(new Intent(getActivity(), SelfInvestActivity.class));
			break;
		case 5: {
			Intent intent = new Intent(getActivity(),
					FinancialManageActivity.class);
			intent.putExtra("kyye", kyye);
			startActivity(intent);
		}
			break;
		case 6:
			startActivity(new Intent(getActivity(), RewardActivity.class));
			break;
		case 7:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avater:
			dialog();
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The dialog index picks the source. Index 1 launches the camera with request code 1, and any
	 * other index opens a content picker limited to image/jpeg with request code 0.
	 */
	private void dialog() {
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，
						// 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
						if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera, 1);
						} else {
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/jpeg");
							startActivityForResult(getImage, 0);
						}
					}
				}).create();
		dlg.show();
	}
	
	/**
	 * 会员中心查询
	 */
	private void memberCenter() {
		// Takes the row at index 6 out and reinserts it at the same index, then tells the adapter
		// to redraw before starting the request. This needs at least seven rows and a non-null
		// adapter.
		Map<String, Object> map = list.get(6);
		list.remove(6);
		list.add(6, map);
		mSelfListAdapter.notifyDataSetChanged();
		http();
	}

	/**
	 * Posts with no body, so the server can only identify the member through the shared cookie
	 * store when one exists. Without it, the request goes out with this HttpUtils instance's own
	 * cookie handling.
	 */
	private void http() {
		String url = "https://www.lender.example/Mobile/Member/userinfo";
		HttpUtils utl = new HttpUtils();
		// Http协议设置cookie
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Log.e("INFO", "会员中心  " + json);
				if (json != null) {
					// The parsing and the setText calls are passed to runOnUiThread as a Runnable,
					// and a null body is dropped.
					runOnUiThread(new MemberCenterThread(json));
				}
			}
		});
	}

	/**
	 * Holds the latest raw reply from the security endpoint. httpCheckSecurity and httpRecharge
	 * both overwrite it.
	 */
	private String UserJson;

	/**
	 * Parses one member info reply and writes it into the header views. It reads everything from
	 * the data object, and a JSONException thrown by a missing key stops the remaining fields
	 * while leaving the earlier ones already set.
	 */
	private class MemberCenterThread implements Runnable {

		private String mJson;

		public MemberCenterThread(String json) {
			mJson = json;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(mJson);
				// Always shows two decimals, so 1234.5 becomes "1234.50" and 7 becomes "7.00",
				// followed by the RMB string resource.
				DecimalFormat df = new DecimalFormat("0.00");
				JSONObject datajob = jsonObject.getJSONObject("data");
				String nickName = datajob.getString("mobile");
				mNickname.setText(nickName);
				// kyye is read twice: once as the original string kept for the statistics screen,
				// and once as a double for display.
				kyye = datajob.getString("kyye");
				double userMoney = datajob.getDouble("kyye");
				tv_userMoney.setText(df.format(userMoney)
						+ getString(R.string.RMB));

				double frostMoney = datajob.getDouble("djje");
				tv_frostMoney.setText(df.format(frostMoney)
						+ getString(R.string.RMB));

				double accountRental = datajob.getDouble("zhze");
				tv_accountRental.setText(df.format(accountRental)
						+ getString(R.string.RMB));

				double dueRental = datajob.getDouble("dsze");
				tv_dueRental.setText(df.format(dueRental)
						+ getString(R.string.RMB));

				double interest = datajob.getDouble("yzlx");
				tv_interest.setText(df.format(interest)
						+ getString(R.string.RMB));
				
				
				double totalInterest = datajob.getDouble("ljtz");
				System.out.println(totalInterest);
				tv_total_interest.setText(df.format(totalInterest)+ getString(R.string.RMB));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void checkSecurity() {
		httpCheckSecurity();
	}

	/**
	 * Decides which screen the withdraw row opens. A status of "2" goes straight to bank binding.
	 * Any other status posts message 1, and a null body or request failure posts message 2.
	 */
	private void httpCheckSecurity() {
		
		String url = "https://www.lender.example/Mobile/Member/security";
		HttpUtils utl = new HttpUtils();
		// Http协议设置cookie
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UserJson = responseInfo.result;
				Log.e("INFO", "安全认证信息 " + UserJson);
				if (UserJson != null) {
					try {
						JSONObject jsonObject = new JSONObject(UserJson);
						// getString throws when status is absent, and that case lands in the catch
						// with no toast and no navigation.
						if(jsonObject.getString("status").equals("2")){
							startActivity(new Intent(getActivity(),
									WithDrawBindBankActivity.class));
						}
						else {
							handler.sendEmptyMessage(1);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	
	
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that creates the fragment. Message 1 means the security check did not return "2", and
	 * message 2 means the check could not be completed.
	 */
	private Handler	handler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {

					switch (msg.what) {
					case 1:
						Toast.makeText(getActivity(), "请先进行实名认证", Toast.LENGTH_SHORT)
								.show();
						startActivity(new Intent(getActivity(),
								InformationActivity.class));
						break;
					case 2:
						Toast.makeText(getActivity(), "获取安全认证信息失败", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
					// Returning false lets Handler also run its own handleMessage after this
					// callback.
					return false;
				}
			});
	
	
	/**
	 * 获取安全认证数据后进入充值
	 */
	private void recharge() {
		httpRecharge();
	}
	
	
	/**
	 * Posts to the same security endpoint as httpCheckSecurity but does not inspect the status.
	 * Any non-null body is passed whole to RechargeActivity under the userjson extra, and only a
	 * failure or a null body shows a toast.
	 */
	private void httpRecharge() {
		
		String url = "https://www.lender.example/Mobile/Member/security";
		HttpUtils utl = new HttpUtils();
		// Http协议设置cookie
		if (BorrowApplication.getInstance().getCookieStore() != null) {
			utl.configCookieStore(BorrowApplication.getInstance()
					.getCookieStore());
		}
		utl.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "获取充值数据失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UserJson = responseInfo.result;
				Log.e("INFO", "安全验证数据" + UserJson);
				if (UserJson != null) {
					Intent intent = new Intent(getActivity(),
							RechargeActivity.class);
					intent.putExtra("userjson", UserJson);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "获取充值数据失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	

}
