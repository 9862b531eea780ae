/*
 * Shows a list of maps as rows, one map per row, each with an icon and three text fields. getView
 * reuses row views through ViewHolder, which is kept in the view's tag. On every bind it reads the
 * keys icon, recharge, rechargetime and rechargemoney from that row's map and copies them into the
 * row.
 */
package com.brabeno.borrow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabeno.borrow.R;

import java.util.List;
import java.util.Map;

public class WithdrawRecordAdapter extends BaseAdapter{
	private LayoutInflater mInflater; 
	private Context mContext;
	/**
	 * Each map must hold an Integer drawable resource under icon and Strings under the three text
	 * keys. Otherwise the casts in getView throw ClassCastException, and a missing icon throws
	 * NullPointerException when it is unboxed.
	 */
	private List<Map<String, Object>> mList;
	
	public WithdrawRecordAdapter(Context context,List<Map<String, Object>> list) {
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
		ViewHolder viewHolder = null;
		// Child views are found only when a new row is inflated; recycled rows reuse the holder
		// saved with setTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_register_record, null);
			viewHolder.iconimagemoney = (ImageView) convertView.findViewById(R.id.iconimagemoney);
			viewHolder.textviewrecharge = (TextView) convertView.findViewById(R.id.textviewrecharge);
			viewHolder.textviewrechargetime = (TextView) convertView.findViewById(R.id.textviewrechargetime);
			viewHolder.textviewrechargemoney = (TextView) convertView.findViewById(R.id.textviewrechargemoney);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The icon value is used directly as a drawable resource id by setImageResource.
		int icon = (Integer)mList.get(position).get("icon");
		String recharge = (String)mList.get(position).get("recharge");
		String rechargetime = (String)mList.get(position).get("rechargetime");
		String rechargemoney = (String)mList.get(position).get("rechargemoney");
		
		viewHolder.iconimagemoney.setImageResource(icon);
		viewHolder.textviewrecharge.setText(recharge);
		viewHolder.textviewrechargetime.setText(rechargetime);
		viewHolder.textviewrechargemoney.setText(rechargemoney);
		
		return convertView;
	}
	
	private final class ViewHolder {
		private ImageView iconimagemoney;
		private TextView textviewrecharge;
		private TextView textviewrechargetime;
		private TextView textviewrechargemoney;
	}
	
}
