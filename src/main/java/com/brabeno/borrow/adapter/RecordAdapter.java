/*
 * Shows one row per UndertakeInfo in the caller's list, built from the item_record_project layout.
 * getView inflates the row and looks up its children only when no recycled view is passed in, and
 * keeps them in a ViewHolder set as the tag. On every call it then writes the item's fields into
 * them with fixed labels, adding a yuan suffix to the two money values.
 */
package com.brabeno.borrow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.UndertakeInfo;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference and not copied, so getCount and getItem always reflect the caller's
	 * current list. After changing it, the caller has to call notifyDataSetChanged.
	 */
	private List<UndertakeInfo> mList;

	public RecordAdapter(Context context, List<UndertakeInfo> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.item_record_project, null);

			viewHolder.id = (TextView) convertView
					.findViewById(R.id.item_record_id);
			viewHolder.lid = (TextView) convertView
					.findViewById(R.id.item_record_lid);
			viewHolder.add_date = (TextView) convertView
					.findViewById(R.id.item_record_add_date);
			viewHolder.chengben = (TextView) convertView
					.findViewById(R.id.item_record_chengben);
			viewHolder.amount = (TextView) convertView
					.findViewById(R.id.item_record_amount);
			viewHolder.shengqi = (TextView) convertView
					.findViewById(R.id.item_record_shengqi);
			viewHolder.apr = (Button) convertView
					.findViewById(R.id.item_record_apr);
			viewHolder.trans_date = (TextView) convertView
					.findViewById(R.id.item_record_trans_date);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.tv_record_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Eight text views are rebound on each call, so a recycled row does not keep those texts
		// from the item it showed before. add_date is the only value set without a label, and the
		// apr button is never given text here.
		UndertakeInfo info = mList.get(position);

		viewHolder.trans_date.setText("承接时间:" + info.getTrans_date());
		viewHolder.id.setText("编号:"+info.getid());
		viewHolder.lid.setText("借款编号:"+info.getlid());
		viewHolder.add_date.setText(info.getadd_date());
		// If getchengben() returns 5000, the label reads "转让本金:5000元". The value is concatenated
		// as it is, with no number formatting.
		viewHolder.chengben.setText("转让本金:" + info.getchengben()+"元");
		viewHolder.amount.setText("承接价格:" + info.getamount()+"元");
		viewHolder.shengqi.setText("剩余期数:" + info.getshengqi());
		viewHolder.username.setText("原债权人:" + info.getusername());

		return convertView;
	}

	private final class ViewHolder {
		private TextView trans_date;
		private TextView id;
		private TextView shengqi;
		private TextView chengben;
		private TextView amount;
		private TextView apr;
		private TextView lid;
		private TextView add_date;
		private TextView username;
	}

}
