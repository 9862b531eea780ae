/*
 * Shows one row per map in the caller's list, each row with a title, a number, an amount, a time
 * and a status taken from fixed keys. getView inflates item_self_project only when no recycled
 * view is given and stores its five text views in a ViewHolder set as the view's tag. It rebinds
 * all five from the map at that position on every call.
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

public class SelfProjectAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	
	public SelfProjectAdapter(Context context, List<Map<String, Object>> list) {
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
			
			convertView = mInflater.inflate(R.layout.item_self_project, null);
			
			viewHolder.mprojectName = (TextView) convertView.findViewById(R.id.self_ProjectName);
			viewHolder.self_ProjectNo= (TextView) convertView.findViewById(R.id.self_ProjectNo);
			viewHolder.self_bidMoney = (TextView) convertView.findViewById(R.id.self_bidMoney);
			viewHolder.self_bidTime = (TextView) convertView.findViewById(R.id.self_bidTime);
			viewHolder.project_state = (TextView) convertView.findViewById(R.id.project_state);


	
			convertView.setTag(viewHolder);
		}else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		Map<String, Object> map = mList.get(position);
		
		viewHolder.mprojectName.setText(String.valueOf(map.get("title")));
		viewHolder.self_ProjectNo.setText("借款编号 :"+ map.get("no"));
		viewHolder.self_bidMoney.setText(String.valueOf(map.get("amount") + mContext.getString(R.string.RMB)));
		
		// addtime is parsed from its text form and multiplied by 1000 before formatting, so a
		// stored 1500000000 is passed on as 1500000000000. A missing key gives the text "null",
		// and Long.valueOf then throws NumberFormatException.
		long mTime = Long.valueOf(String.valueOf(map.get("addtime")));
		// replaceAll turns the single space of the yyyy-MM-dd HH:mm pattern into a hyphen, so the
		// shown time has the shape yyyy-MM-dd-HH:mm.
		viewHolder.self_bidTime.setText( UtilDate.getDateToString(mTime * 1000, "yyyy-MM-dd HH:mm").replaceAll(" ", "-"));
		viewHolder.project_state.setText("状态 :"+ map.get("status"));

		
		return convertView;
	}

	private final class ViewHolder{
		private TextView mprojectName;
		private TextView self_ProjectNo;
		private TextView self_bidMoney;
		private TextView self_bidTime;
		private TextView project_state;


	}
}
