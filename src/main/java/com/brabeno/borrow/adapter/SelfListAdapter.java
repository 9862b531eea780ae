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

public class SelfListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;

	public SelfListAdapter(Context context, List<Map<String, Object>> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.item_self_info, null);
			holder.line = convertView.findViewById(R.id.line);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.tips = (TextView) convertView.findViewById(R.id.tips);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);
		holder.line.setVisibility((Boolean) map.get("line") ? View.VISIBLE : View.GONE);
		holder.icon.setImageResource((Integer) map.get("icon"));
		holder.title.setText(String.valueOf(map.get("title")));
		holder.tips.setText(String.valueOf(map.get("tips")));
		holder.arrow.setVisibility((Boolean) map.get("arrow") ? View.VISIBLE : View.GONE);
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
