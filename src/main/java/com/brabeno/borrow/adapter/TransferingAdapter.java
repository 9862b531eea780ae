/*
 * Lists a fragment's transfer records and lets the user withdraw one that is still pending.
 * getView binds each ClaimsInfoing to a row and reuses row views through ViewHolder. A row whose
 * juid is 0 shows a cancel button, and clicking it calls prompt with the record id. prompt asks
 * for confirmation, sends the cancel request on a new thread and posts message 1 for success or 2
 * for failure to handler. handler shows a toast and, on success, calls the fragment's onRefresh.
 */
package com.brabeno.borrow.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.brabeno.borrow.bean.ClaimsInfoing;
import com.brabeno.borrow.fragment.TransferingFragment;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.List;

import org.json.JSONObject;

public class TransferingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Supplies the Activity used for the inflater, the dialog and the toasts, and receives
	 * onRefresh after a successful cancel.
	 */
	private TransferingFragment mFragment;
	/**
	 * Held by reference, so getCount and getView always index whatever the fragment has put in
	 * this list.
	 */
	private List<ClaimsInfoing> mList;
	
	/**
	 * The worker thread started in prompt reports back only through this handler, so all UI work
	 * stays in the callback and never runs on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// the answer may come after the user has left the fragment
			if (mFragment.getActivity() == null) {
				return false;
			}
			// Message 1 is sent only when the reply's success field is true; 2 covers a false flag
			// as well as any exception while parsing the reply.
			switch(msg.what){
			case 1 :
				Toast.makeText(mFragment.getActivity(), "取消成功！", Toast.LENGTH_SHORT).show();
				mFragment.onRefresh();
				break;
			case 2 :
				Toast.makeText(mFragment.getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
			return false;
		}
	});
	
	public TransferingAdapter(TransferingFragment fragment, List<ClaimsInfoing> list) {
		mFragment = fragment;
		mList = list;
		// The fragment must already be attached, because its Activity is the inflater's context.
		mInflater = LayoutInflater.from(mFragment.getActivity());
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
		// Row ids are list positions, not record ids, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// Child views are looked up only when a row is first inflated; a recycled row carries its
		// holder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_transfering_project, null);
			viewHolder.id = (TextView) convertView.findViewById(R.id.item_transfering_id);
			viewHolder.lid = (TextView) convertView.findViewById(R.id.item_transfering_lid);			
			viewHolder.add_date = (TextView) convertView.findViewById(R.id.item_transfering_add_date);
			viewHolder.chengben = (TextView) convertView.findViewById(R.id.item_transfering_chengben);			
			viewHolder.amount = (TextView) convertView.findViewById(R.id.item_transfering_amount);			
			viewHolder.shengqi = (TextView) convertView.findViewById(R.id.item_transfering_shengqi);
			viewHolder.cname = (TextView) convertView.findViewById(R.id.item_transfering_cname);
			viewHolder.juid = (Button) convertView.findViewById(R.id.item_transfering_juid);
			viewHolder.trans_date = (TextView) convertView.findViewById(R.id.item_transfering_trans_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Declared final so that the click listener below captures this row's own record.
		final ClaimsInfoing claimsInfoing = mList.get(position);
		
		viewHolder.id.setText(claimsInfoing.getid());
		viewHolder.lid.setText(claimsInfoing.getlid());		
		viewHolder.add_date.setText(claimsInfoing.getadd_date());
		viewHolder.chengben.setText(claimsInfoing.getchengben() + "元");		
		viewHolder.amount.setText(claimsInfoing.getamount() + "元");		
		viewHolder.shengqi.setText(claimsInfoing.getshengqi());
		
		// A value of 0 shows the cancel button and blanks the name and date; any positive value
		// fills cname and trans_date and hides the button.
		final int statu = claimsInfoing.getjuid();
		
		if (0 == statu) {				
			// Cleared so that a recycled row does not keep the name and date of an earlier record.
			viewHolder.cname.setText("");
			viewHolder.trans_date.setText("");
			viewHolder.juid.setText("取消");
			// a recycled row may have hidden the button
			viewHolder.juid.setVisibility(View.VISIBLE);
		} else if (statu > 0) {
			viewHolder.cname.setText(claimsInfoing.getcname());
			viewHolder.trans_date.setText(claimsInfoing.gettrans_date());
			viewHolder.juid.setVisibility(View.GONE);
		}		
		
		// Set on every bind, so a reused row cancels its current record rather than the one it
		// showed before.
		viewHolder.juid.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String id = claimsInfoing.getid();
				prompt(id);
			}
		});
		
		return convertView;
	}	
	
	private final class ViewHolder {
		private TextView id;
		private TextView lid;
		private TextView add_date;
		private TextView chengben;
		private TextView amount;
		private TextView shengqi;
		private Button juid;
		private TextView cname;
		private TextView trans_date;
	}
	
	/**
	 * setCancelable(false) stops the back key from closing the dialog, so the user must pick a
	 * button, and the negative button sends no request.
	 */
	private void prompt(final String sid){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
		builder.setMessage("您确认取消这笔债权转让？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int id) {
								// Runs the blocking request off the UI thread.
								new Thread(){
									public void run() {
										super.run();
										// The record id is the last path segment of the request.
										String url = "https://www.lending-site.example/Mobile/Member/canceltransfer/id/" + sid;								
										String return_json = HttpUtil.getRequest(url);
										
										try {
											// A reply that is not a JSON object, or that lacks a
											// boolean success field, throws and is reported as a
											// failure by the catch below.
											JSONObject object = new JSONObject(return_json);
											if (object.getBoolean("success")) {
												System.out.println("test");
												handler.sendEmptyMessage(1);
											} else {
												handler.sendEmptyMessage(2);
											}
										} catch (Exception e) {
											e.printStackTrace();
											handler.sendEmptyMessage(2);
										}
									};
								}.start();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();

		builder.create();
	}
	
}
