/*
 * Lists tender records, one map per tender with title, tender number, borrower, invested amount,
 * term, repayment method and annual rate. Each row's views are inflated once and kept in a holder
 * tag, and getView then writes every field with its label or unit.
 */
package com.brabeno.borrow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabeno.borrow.R;

import java.util.List;
import java.util.Map;

public class HasRecycledAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	
	public HasRecycledAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = mInflater.inflate(R.layout.item_has_recycled, null);
			viewHolder.HasRecycled_Title = (TextView)convertView.findViewById(R.id.HasRecycled_Title);//项目名称
			viewHolder.HasRecycled__No = (TextView)convertView.findViewById(R.id.HasRecycled__No);//项目编号
			viewHolder.borrower_name = (TextView) convertView.findViewById(R.id.borrower_name);//借款人
			viewHolder.subscription_amount = (TextView) convertView.findViewById(R.id.subscription_amount);//投资金额
			viewHolder.hasR_period = (TextView) convertView.findViewById(R.id.hasR_period);//项目期限
			viewHolder.hasR_interest = (TextView) convertView.findViewById(R.id.hasR_interest);//项目年利率
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);
		
		viewHolder.HasRecycled_Title.setText(String.valueOf(map.get("title")));
		// Labels and units are added here: the number gets a 投标编号 : prefix and the amount a 元
		// suffix, so tender_money 5000 shows as 5000元.
		viewHolder.HasRecycled__No.setText("投标编号 :"+map.get("no"));
		viewHolder.borrower_name.setText(String.valueOf(map.get("uname")));
		viewHolder.subscription_amount.setText((String.valueOf(map.get("tender_money")))+"元");
		// repay_method picks the term unit: exactly i means months and anything else means days,
		// so deadline 3 shows as 3月 or 3天. The entry must be a non-null String, or the cast or the
		// equals call throws.
		if(((String) map.get("repay_method")).equals("i")){
			viewHolder.hasR_period.setText(String.valueOf(map.get("deadline")) +"月");
		}else{
			viewHolder.hasR_period.setText(String.valueOf(map.get("deadline")) +"天");
		}
		// The % is appended before String.valueOf runs, so apr 8.5 shows 8.5% and a missing apr
		// shows null%.
		viewHolder.hasR_interest.setText(String.valueOf(map.get("apr")+"%"));
		
		return convertView;
		
	}

	private final class ViewHolder {
		private TextView HasRecycled_Title;//项目名称
		private TextView HasRecycled__No;//投标编号
		private TextView borrower_name;//借款人
		private TextView subscription_amount;//投资金额
		private TextView hasR_period;//项目期限
		private TextView hasR_interest;//项目年利率
	}

}
