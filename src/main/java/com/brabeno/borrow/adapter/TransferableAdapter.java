/*
 * Shows one row per ClaimsInfo in the caller's list and lets the row button start a transfer
 * request. getView rebinds the row text from the item and turns the zhuan_status code into a
 * button label, leaving the button clickable only for "1" and "null". A click starts a thread that
 * calls the transferadd endpoint with the claim's zid or id, reads the JSON reply and opens
 * ClaimsTransferActivity with its values as extras. Errors from that thread reach the screen
 * through the shared handler, which shows them as a toast.
 */
package com.brabeno.borrow.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.ClaimsInfo;
import com.brabeno.borrow.ui.ClaimsTransferActivity;
import com.brabeno.borrow.utils.HttpUtil;
import com.brabeno.borrow.utils.UtilDate;

import java.util.List;

import org.json.JSONObject;

public class TransferableAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The click listener keeps the same ClaimsInfo object that getView read, so it checks the
	 * status held at click time, not at bind time.
	 */
	private List<ClaimsInfo> mList;

	public TransferableAdapter(Context context, List<ClaimsInfo> list) {

		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_transferable_project_backup, null);

			viewHolder.ino = (TextView) convertView
					.findViewById(R.id.item_transferable_title);
			viewHolder.no = (TextView) convertView
					.findViewById(R.id.item_transferable_claims);
			viewHolder.now_amount = (TextView) convertView
					.findViewById(R.id.item_transferable_chengjie);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.item_transferable_rate);
			viewHolder.remain_amount = (TextView) convertView
					.findViewById(R.id.item_transferable_shengyuqixian);
			viewHolder.fee = (TextView) convertView
					.findViewById(R.id.item_transferable_zhuanrangjiage);
			viewHolder.repay_date = (TextView) convertView
					.findViewById(R.id.item_transferable_time);
			viewHolder.zhuan_status = (Button) convertView
					.findViewById(R.id.item_transferable_status1);
			viewHolder.out_day = (TextView) convertView
					.findViewById(R.id.item_transferable_shengyu);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listener and its threads can read it after getView returns.
		final ClaimsInfo claimsInfo = mList.get(position);
		Long currentTime = claimsInfo.getRepay_date();
		String dateString = UtilDate.getStrTime(currentTime);

		viewHolder.ino.setText(claimsInfo.getIno());
		// Fake bold is set on the TextView's paint, so it stays on for any later row that reuses
		// this view.
		viewHolder.ino.getPaint().setFakeBoldText(true);
		viewHolder.no.setText(claimsInfo.getNo());
		viewHolder.num.setText(claimsInfo.getNum());
		viewHolder.repay_date.setText(dateString);
		viewHolder.now_amount.setText(claimsInfo.getNow_amount() + "元");
		viewHolder.remain_amount.setText(claimsInfo.getRemain_amount() + "元");
		viewHolder.fee.setText(claimsInfo.getFee() + "元");

		// The "no transfer" case is matched as the four-letter string "null", not a Java null, and
		// a Java null here throws NullPointerException at the first equals. A code other than 1 to
		// 5 or "null" sets no text, so the button keeps the text its inflated or recycled view
		// already had.
		String statu = claimsInfo.getZhuan_status();

		if (statu.equals("1")) {
			viewHolder.zhuan_status.setText("重新转让");
		} else if (statu.equals("2")) {
			viewHolder.zhuan_status.setText("转让失败");
			viewHolder.zhuan_status.setClickable(false);
		} else if (statu.equals("3")) {
			viewHolder.zhuan_status.setText("转让中");
			viewHolder.zhuan_status.setClickable(false);
		} else if (statu.equals("4")) {
			viewHolder.zhuan_status.setText("转让成功");
			viewHolder.zhuan_status.setClickable(false);
		} else if (statu.equals("5")) {
			viewHolder.zhuan_status.setText("承接成功");
			viewHolder.zhuan_status.setClickable(false);
		} else if (statu.equals("null")) {
			viewHolder.zhuan_status.setText("转让");
		}
		viewHolder.out_day.setText(claimsInfo.getOut_day() + "天");
		// A new listener replaces the old one on every bind, so a recycled button acts on the
		// claim shown now.
		viewHolder.zhuan_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				claimsInfo.getZhuan_status();
				// Status "1" sends zid as the query and reads the whole reply as the transfer
				// data.
				if ( claimsInfo.getZhuan_status().equals("1")) {
					
					final String zid ="zid="+claimsInfo.getzId(); 
					
					// The request runs on a new thread, off the UI thread. The thread holds its
					// own claim values, so it still completes if the row is recycled.
					new Thread(){
						public void run() {
							super.run();
							try {

								String urlString = "https://www.lender.example/Mobile/Member/transferadd";
								String send = HttpUtil.sendGETRequest(
										urlString, zid);
								// The getString calls throw JSONException on any missing key. The
								// catch below then shows a network error instead of opening an activity.
								JSONObject json = new JSONObject(send);

								if (json != null) {
									// Each extra is copied as a String. Reply key "cj_shouyi" is
									// passed on as extra "chengjie", and every other extra keeps
									// the reply's key name.
									Intent intent = new Intent(mContext,
											ClaimsTransferActivity.class);
									intent.putExtra("lid",
											json.getString("lid"));
									intent.putExtra("daishoumoney",
											json.getString("daishoumoney"));
									intent.putExtra("chengjie",
											json.getString("cj_shouyi"));
									intent.putExtra("inid",
											json.getString("inid"));
									intent.putExtra("rid",
											json.getString("rid"));
									intent.putExtra("daimoney",
											json.getString("daimoney"));
									intent.putExtra("apr",
											json.getString("apr"));
									intent.putExtra("syamount",
											json.getString("syamount"));
									intent.putExtra("daicount",
											json.getString("daicount"));
									intent.putExtra("selfdaishoumoney",
											json.getString("selfdaishoumoney"));
									intent.putExtra("daisum",
											json.getString("daisum"));
									intent.putExtra("sunshishouyi",
											json.getString("sunshishouyi"));
									intent.putExtra("zhuanrangjiage",
											json.getString("zhuanrangjiage"));
									intent.putExtra("zhuanhuoyue",
											json.getString("zhuanhuoyue"));
									mContext.startActivity(intent);
								}
							

							} catch (Exception e) {
								e.printStackTrace();
								// A Toast needs a looper thread, so this worker posts message 1 to
								// the handler instead of showing the toast itself.
								handler.obtainMessage(1, "网络异常").sendToTarget();
							}
						};
					}.start();
				}else if(claimsInfo.getZhuan_status().equals("null")){
					final String id ="id="+claimsInfo.getmId(); 
					new Thread(){
						public void run() {
							try {

								String urlString = "https://www.lender.example/Mobile/Member/transferadd";
								String send = HttpUtil.sendGETRequest(
										urlString, id);
								JSONObject mJson = new JSONObject(send);
								// optBoolean gives false when success is missing or not a boolean,
								// so such a reply counts as a failure. Its errmsg, or empty text
								// if absent, is then toasted.
								if (!mJson.optBoolean("success")) {


									Message msg = new Message();
									msg.obj = mJson.optString("errmsg");
									msg.what = 1;
									handler.sendMessage(msg);
									
								}else {
									// getJSONObject throws JSONException when "list" is missing or
									// not an object, which ends in the same network-error toast as
									// a failed request.
									JSONObject json = mJson.getJSONObject("list");

										if (json != null) {
											Intent intent = new Intent(mContext,
													ClaimsTransferActivity.class);
											intent.putExtra("lid",
													json.getString("lid"));
											intent.putExtra("daishoumoney",
													json.getString("daishoumoney"));
											intent.putExtra("chengjie",
													json.getString("cj_shouyi"));
											intent.putExtra("inid",
													json.getString("inid"));
											intent.putExtra("rid",
													json.getString("rid"));
											intent.putExtra("daimoney",
													json.getString("daimoney"));
											intent.putExtra("apr",
													json.getString("apr"));
											intent.putExtra("syamount",
													json.getString("syamount"));
											intent.putExtra("daicount",
													json.getString("daicount"));
											intent.putExtra("selfdaishoumoney",
													json.getString("selfdaishoumoney"));
											intent.putExtra("daisum",
													json.getString("daisum"));
											intent.putExtra("sunshishouyi",
													json.getString("sunshishouyi"));
											intent.putExtra("zhuanrangjiage",
													json.getString("zhuanrangjiage"));
											intent.putExtra("zhuanhuoyue",
													json.getString("zhuanhuoyue"));
											mContext.startActivity(intent);
										}
									
								}
								
							} catch (Exception e) {
							
								e.printStackTrace();
								handler.obtainMessage(1, "网络异常").sendToTarget();
							}
							
						};
					}.start();

				}
			}
		});
		// setOnClickListener makes the button clickable again, so only "1" and "null" stay clickable
		viewHolder.zhuan_status.setClickable(statu.equals("1") || statu.equals("null"));

		return convertView;
	}

	/**
	 * Created when the adapter is constructed, so it runs on that thread's looper. Every message
	 * with what equal to 1 shows obj as a short toast.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	private final class ViewHolder {
		private TextView no;
		private TextView now_amount;
		private TextView num;
		private TextView remain_amount;
		private TextView fee;
		private TextView repay_date;
		private TextView ino;
		private TextView out_day;
		private TextView s_zhuan;
		private TextView can_zhuan;
		private TextView mId;
		private Button zhuan_status;
	}

}
