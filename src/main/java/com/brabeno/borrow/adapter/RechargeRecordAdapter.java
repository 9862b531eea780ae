/*
 * Shows one row per map in the caller's list, each row with an icon and three text values read
 * from fixed keys. getView inflates item_register_record only when no recycled view is given and
 * keeps its four children in a ViewHolder set as the view's tag. On every call it rebinds those
 * children from the map at that position.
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

public class RechargeRecordAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so later changes by the caller show on the next redraw. Each map must
	 * hold an Integer under "icon" and Strings under the three text keys, because getView casts
	 * them without checks.
	 */
	private List<Map<String, Object>> mList;
	
	public RechargeRecordAdapter(Context context, List<Map<String, Object>> list) {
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
		// The id is the position itself, so an item's id changes when the list is reordered.
		return position;
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;		
		if (convertView == null) {
			viewHolder = new ViewHolder();			
			convertView = mInflater.inflate(R.layout.item_register_record, null);
			
			viewHolder.iconimagemoney = (ImageView) convertView.findViewById(R.id.iconimagemoney);
			viewHolder.textviewrecharge = (TextView) convertView.findViewById(R.id.textviewrecharge);
			viewHolder.textviewrechargetime = (TextView) convertView.findViewById(R.id.textviewrechargetime);
			viewHolder.textviewrechargemoney = (TextView) convertView.findViewById(R.id.textviewrechargemoney);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A missing "icon" entry throws NullPointerException when the null Integer is unboxed. A
		// value of another type throws ClassCastException.
		int icon = (Integer) mList.get(position).get("icon");
		String recharge = (String) mList.get(position).get("recharge");
		String rechargetime = (String) mList.get(position).get("rechargetime");
		String rechargemoney = (String) mList.get(position).get("rechargemoney");

		viewHolder.iconimagemoney.setImageResource(icon);
		viewHolder.textviewrecharge.setText(recharge);
		viewHolder.textviewrechargetime.setText(rechargetime);
		viewHolder.textviewrechargemoney.setText(rechargemoney);

		
		return convertView;
	}

	private final class ViewHolder{
		private ImageView iconimagemoney;           //控件
		private TextView textviewrecharge;          // 控件 
		private TextView textviewrechargetime;      // 控件 
		private TextView textviewrechargemoney;     // 控件 
	}
	
}
