/*
 * Shows one row per map in the caller's list, each row holding a numbered period, a date and three
 * amounts taken from fixed short keys. getView inflates item_self_earn only when no recycled view
 * is given and caches its six text views in a ViewHolder kept as the view's tag. It rebinds all
 * six from the map at that position on every call, and the amounts are followed by the RMB string
 * resource.
 */
package com.brabeno.borrow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.UtilDate;

import java.util.List;
import java.util.Map;

public class SelfEarnAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	
	public SelfEarnAdapter(Context context, List<Map<String, Object>> list) {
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
			
			convertView = mInflater.inflate(R.layout.item_self_earn, null);
			
			viewHolder.self_No = (TextView) convertView.findViewById(R.id.self_No);
			viewHolder.self_expect = (TextView) convertView.findViewById(R.id.self_expect);
			viewHolder.self_refundTime = (TextView) convertView.findViewById(R.id.self_refundTime);
			viewHolder.self_recycleCoupon = (TextView) convertView.findViewById(R.id.self_recycleCoupon);
			viewHolder.Project_dueCapital = (TextView) convertView.findViewById(R.id.Project_dueCapital);
			viewHolder.project_interestManage = (TextView) convertView.findViewById(R.id.project_interestManage);
			
			
			convertView.setTag(viewHolder);
		}else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		Map<String, Object> map = mList.get(position);
		
		viewHolder.self_No.setText("投标编号 :"+ map.get("no"));
		// If "djq" holds 3, this shows "第3期".
		viewHolder.self_expect.setText("第"+map.get("djq")+"期");
		// String.valueOf lets a Long, an Integer or a String stored under "hkr" all parse the same
		// way. A missing key becomes the text "null", and Long.parseLong then throws
		// NumberFormatException.
		String data = String.valueOf(map.get("hkr"));
		long time = Long.parseLong(data);
		String str = UtilDate.getStrTime(time);
		viewHolder.self_refundTime.setText(str);
		// The + runs before String.valueOf, so the map value is joined as text in front of the RMB
		// string. A missing key shows as "null" followed by the currency text.
		viewHolder.self_recycleCoupon.setText(String.valueOf(map.get("bqhsbx")+mContext.getString(R.string.RMB)));
		viewHolder.Project_dueCapital.setText(String.valueOf(map.get("dsbj")+mContext.getString(R.string.RMB)));
		viewHolder.project_interestManage.setText(String.valueOf(map.get("lxglf")+mContext.getString(R.string.RMB)));
		
		return convertView;
	}

	private final class ViewHolder{
		private TextView self_No;   
		private TextView self_expect;
		private TextView self_refundTime;
		private TextView self_recycleCoupon;
		private TextView Project_dueCapital;
		private TextView project_interestManage;


	}
}
