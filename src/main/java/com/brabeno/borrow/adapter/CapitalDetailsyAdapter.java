/*
 * Lists fund transactions, one map each with a title, remark, timestamp, trade amount, account
 * balance, frozen amount and status. getView inflates item_capital_detailsy or reuses a row with
 * its cached holder, then fills seven text views. It adds label prefixes for type, remark and
 * status, and formats the timestamp through UtilDate.getStrTimeNew.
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

public class CapitalDetailsyAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	
	private LayoutInflater inflater;
	
	public CapitalDetailsyAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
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
		// Returns 0 for every position, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_capital_detailsy,
					null);
			viewHolder.tv_fundTitle = (TextView) convertView.findViewById(R.id.tv_fundTitle);//标题
			viewHolder.tv_fundRemark = (TextView) convertView.findViewById(R.id.tv_fundRemark);//备注
			viewHolder.tv_fundTime = (TextView) convertView.findViewById(R.id.tv_fundTime);//时间
			viewHolder.tv_fundMoney_Detail= (TextView) convertView.findViewById(R.id.tv_fundMoney_Detail);//交易金额
			viewHolder.tv_fundMoney= (TextView) convertView.findViewById(R.id.tv_fundMoney);//账户金额
			viewHolder.tv_fundMoney_Frost = (TextView) convertView.findViewById(R.id.tv_fundMoney_Frost);//冻结金额
			viewHolder.tv_fundMoney_Status = (TextView) convertView.findViewById(R.id.tv_fundMoney_Status);//交易状态

			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 
		Map<String, Object> map = mList.get(position);  
		
	    // String concatenation turns a missing value into the text null, so a row with no remark
	    // shows 备注 :null.
	    viewHolder.tv_fundTitle.setText("交易类型 :"+map.get("title"));  
	    viewHolder.tv_fundRemark.setText("备注 :"+map.get("remark"));  
	    
	    // String.valueOf accepts either a Long or a numeric String for datetime. A missing value
	    // becomes the text null, and parseLong then throws NumberFormatException, as it does for
	    // any text that is not digits.
	    String datatime = String.valueOf(map.get("datetime"));
	   	Long time = Long.parseLong(datatime);
	   	String showtime = UtilDate.getStrTimeNew(time);
	   	viewHolder.tv_fundTime.setText(showtime);
	   	
	    // The three amounts are shown as given, with no unit or number formatting, and missing
	    // ones print as null.
	    viewHolder.tv_fundMoney_Detail.setText(String.valueOf(map.get("money")));  
	    viewHolder.tv_fundMoney.setText(String.valueOf(map.get("amount")));  
	    viewHolder.tv_fundMoney_Frost.setText(String.valueOf(map.get("freeze")));  
	    viewHolder.tv_fundMoney_Status.setText("状态 :"+map.get("status"));  
	
		return convertView;
	}

	private final class ViewHolder {
		private TextView tv_fundTitle ;//交易类型
		private TextView tv_fundRemark ;//备注
		private TextView tv_fundTime ;//时间
		private TextView tv_fundMoney_Detail;//交易金额
		private TextView tv_fundMoney;//账户金额
		private TextView tv_fundMoney_Frost ;//冻结金额
		private TextView tv_fundMoney_Status;//交易状态
	}

}
