/*
 * Renders a menu-style list in which each map sets a row's icon, title and tip text, and whether
 * its separator line and trailing arrow show. Rows are inflated once and their views cached in a
 * holder tag. Every getView call sets all five views, so a reused row never keeps the previous
 * item's state.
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

public class FinancialManagementAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	
	public FinancialManagementAdapter(Context context, List<Map<String, Object>> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_financial_management,null);
			
			holder.line = convertView.findViewById(R.id.linefinancial);
		    holder.icon = (ImageView) convertView.findViewById(R.id.iconfinancial);
		    holder.title = (TextView) convertView.findViewById(R.id.titlefinancial);
		    holder.tips = (TextView) convertView.findViewById(R.id.tipsfinancial);
		    holder.arrow = (ImageView) convertView.findViewById(R.id.arrowfinancial);
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);
		// The line and arrow entries must be non-null Booleans, since unboxing null throws
		// NullPointerException. GONE, unlike INVISIBLE, also removes the view's space from the
		// layout.
		boolean line = (Boolean)map.get("line");
		if(line){
			holder.line.setVisibility(View.VISIBLE);
		}
		else{
			holder.line.setVisibility(View.GONE);
		}
		holder.icon.setImageResource((Integer)map.get("icon"));
		holder.title.setText(String.valueOf(map.get("title")));
		// tips must be present, because a missing entry makes this equals call throw
		// NullPointerException. Both branches write the text, so an empty tip clears whatever a
		// reused row showed.
		if(!map.get("tips").equals("")){
		holder.tips.setText(String.valueOf(map.get("tips")));
		} else {
			holder.tips.setText("");
		}
		boolean arrow = (Boolean) map.get("arrow");
		if(arrow){
			holder.arrow.setVisibility(View.VISIBLE);
		}
		else{
			holder.arrow.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private final class ViewHolder {
		private View line;
		private ImageView icon;
		private TextView title;
		private TextView tips;
		private ImageView arrow;
	}

}
