/*
 * Shows purchase records in a list, built from maps that hold a client name, an icon resource id,
 * an amount, a time and a pattern label. getView inflates item_buyrecord once per new row and
 * caches its views in a ViewHolder kept as the row's tag. On every call it copies the five values
 * for that position into the cached views.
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

public class BuyRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	
	public BuyRecordAdapter(Context context, List<Map<String, Object>> list) {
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
		// convertView is null only for a fresh row; otherwise the holder stored through setTag is
		// reused, which avoids repeated findViewById lookups while scrolling.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_buyrecord, null);
			viewHolder.tv_clientName = (TextView) convertView.findViewById(R.id.tv_clientName);
			viewHolder.icon_Own = (ImageView) convertView.findViewById(R.id.icon_Own);
			viewHolder.tv_clientMoney = (TextView) convertView.findViewById(R.id.tv_clientMoney);
			viewHolder.tv_clientName = (TextView) convertView.findViewById(R.id.tv_clientName);
			viewHolder.tv_putTime = (TextView) convertView.findViewById(R.id.tv_putTime);
			viewHolder.tv_pattern = (TextView) convertView.findViewById(R.id.tv_pattern);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		String clientName = (String) mList.get(position).get("clientName");
		// The icon entry must be a non-null Integer drawable id: a missing value throws
		// NullPointerException on unboxing, and any other type throws ClassCastException. The
		// String casts above fail the same way on values that are not Strings.
		int 	icon_Own = (Integer) mList.get(position).get("icon");
		String  clientMoney = (String) mList.get(position).get("clientMoney");
		String  putTime = (String) mList.get(position).get("putTime");
		String  putPattern = (String) mList.get(position).get("putPattern");
			
		viewHolder.icon_Own.setImageResource(icon_Own);;
		viewHolder.tv_clientName.setText(clientName);
		viewHolder.tv_clientMoney.setText(clientMoney);
		viewHolder.tv_putTime.setText(putTime);
		viewHolder.tv_pattern.setText(putPattern);

		return convertView;
	}

	private final class ViewHolder {
		private TextView tv_clientName;
		private ImageView icon_Own;
		private TextView tv_clientMoney;
		private TextView tv_putTime;
		private TextView tv_pattern;
	}

}
