/*
 * Renders investment projects from a list of InvestInfo and sends taps on each row's status button
 * to InvestActivity. getView fills cached views with the title, progress, minimum amount, term,
 * loan type, rate and total. It then maps the numeric status to a button label, a background and
 * whether the button can be clicked. A second path fetches a project's details over HTTP on a
 * background thread, parses the JSON and opens InvestDetailsActivity with the fields as extras;
 * the fetched text passes through a static field shared by all instances.
 */
package com.brabeno.borrow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.InvestInfo;
import com.brabeno.borrow.ui.InvestActivity;
import com.brabeno.borrow.ui.InvestDetailsActivity;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectAdapter extends BaseAdapter {

	private Context mContext;
	private List<InvestInfo> mList;
	private LayoutInflater mInflater;
	/**
	 * Static, so every adapter instance and every fetch thread writes the same field, and the
	 * latest response wins.
	 */
	private static String json;
	
	public ProjectAdapter(Context context, List<InvestInfo> list) {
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

	/**
	 * setBackground needs API 16; this annotation only silences lint and adds no version check.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_inverst3, null);

			holder.name = (TextView) convertView
					.findViewById(R.id.ProjectInfo_ProjectName);// 项目名称
			holder.percent = (TextView) convertView
					.findViewById(R.id.ProjectInfo_Text_TenderProgress); // 进度百分比
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.ProjectInfo_TenderProgress);// 进度条

			holder.lower = (TextView) convertView
					.findViewById(R.id.ProjectInfo_TenderMoneyLowerBound);// 起投金额
			holder.duration = (TextView) convertView
					.findViewById(R.id.ProjectInfo_Duration);// 借款期限
			holder.payBackType = (TextView) convertView
					.findViewById(R.id.ProjectInfo_PayBackType);// 还款类型
			holder.annualInterest = (TextView) convertView
					.findViewById(R.id.ProjectInfo_AnnualInterest);// 年化收益率
			holder.total = (TextView) convertView
					.findViewById(R.id.ProjectInfo_TotalTenderMoney);// 总标金额
			holder.state = (Button) convertView
					.findViewById(R.id.Project_ListItem_ProjectStatus);// 项目状态
			holder.time = (TextView) convertView.findViewById(R.id.Project_ListItem_Timer);//倒计时
			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row's item is final so the click listener below can capture it.
		final InvestInfo investInfo = mList.get(position);

		holder.name.getPaint().setFakeBoldText(true); // 加粗标题
		holder.name.setText(investInfo.getTitle());
		holder.percent.getPaint().setFakeBoldText(true); // 加粗进度百分比
		holder.percent.setText(investInfo.getPercent() + mContext.getString(R.string.percent_mark));
		// Percent arrives as text and is truncated onto the 0–100 bar, so 87.6 draws as 87; text
		// that is not numeric throws NumberFormatException.
		holder.bar.setMax(100);
		holder.bar.setProgress((int) Double
				.parseDouble(investInfo.getPercent()));
		holder.lower.setText(investInfo.getMinimum() + mContext.getString(R.string.RMBL));
		holder.duration.setText(investInfo.getDeadline()+"个月");
		holder.duration.getPaint().setFakeBoldText(true);
		// Loan types 9 to 12 select both a label and a picture. Any other type sets neither, so a
		// reused row keeps the previous item's values.
		int type = investInfo.getLtype();
		if(type == 9){
			holder.payBackType.setText("赎楼贷");
			holder.image.setBackgroundResource(R.drawable.house);
		}
		else if(type == 10){
			holder.image.setBackgroundResource(R.drawable.weikuan);
			holder.payBackType.setText("尾款贷");
		}
		else if(type == 11){
			holder.image.setBackgroundResource(R.drawable.car);
			holder.payBackType.setText("车贷");
		}
		else if(type == 12){
			holder.image.setBackgroundResource(R.drawable.cart);
			holder.payBackType.setText("信用贷");
		}
		
		holder.annualInterest.getPaint().setFakeBoldText(true);
		holder.annualInterest.setText(investInfo.getApr() + mContext.getString(R.string.percent_mark));
		holder.total.setText(investInfo.getAmount()
				+ mContext.getString(R.string.RMB));
		
		// Status codes 11, 21, 31, 41, 51 and 61 each set a label and a background. Other codes
		// leave the reused row's text and background as they were.
		int statu = investInfo.getStatus();
		if (statu == 11) {
			holder.state.setText("等 待 开 标");
			holder.state.setBackground(mContext.getResources().getDrawable(R.drawable.button_item11));

		} 
		else if (statu == 21) {
			holder.state.setText("立 即 投 标");
			holder.state.setBackground(mContext.getResources().getDrawable(R.drawable.button_item));
		} 
		else if (statu == 31) {
			holder.state.setText("项目已满额");
			holder.state.setBackground(mContext.getResources().getDrawable(R.drawable.button_item31));

		} 
		else if (statu == 41) {
			holder.state.setText("项目还款中");
			holder.state.setBackground(mContext.getResources().getDrawable(R.drawable.button_item41));
		} 
		else if (statu == 51) {
			holder.state.setText("项目已还款");
			holder.state.setBackground(mContext.getResources().getDrawable(R.drawable.button_item51));
		} 
		else if (statu == 61) {
			holder.state.setText("项目已流标");
			holder.state.setClickable(false);
			holder.state.setBackground(mContext.getResources().getDrawable(R.drawable.button_item61));
		}
		
		// The listener captures this row's investInfo, so each tap sends that project's id and
		// status as extras to InvestActivity.
		holder.state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到投资界面
				Intent intent = new Intent(mContext, InvestActivity.class);
				investInfo.getmId();
				//id
				intent.putExtra("id", investInfo.getmId());
				intent.putExtra("status", investInfo.getStatus());
				
				mContext.startActivity(intent);
				
				
			}
		});
		// Setting a click listener makes a view clickable again. That is why status 61 is disabled
		// here, after the listener is set, and why every other status is re-enabled on reused
		// rows.
		holder.state.setClickable(statu != 61); // 流标项目不可点击，须在设置监听之后
		

		return convertView;
	}

	// 根据id获取标的详细信息
	private void markInfo(final String id){
		
		// The request runs off the UI thread and appends a show path and the id to
		// WEB_SERVER_B_NEW. A null response ends the fetch without opening anything.
		new Thread(){
			public void run() {
				super.run();
				String url = Constants.WEB_SERVER_B_NEW + "Mobile/Project/show/id/"+id;
				json = HttpUtil.getRequest(url);			
				if(json!= null){
					new MarkInfoThread(json).start();
				}
			};
		}.start();
		
	}
	
	/**
	 * Parses the fetched JSON and copies nine fields as String extras for InvestDetailsActivity. A
	 * missing key or malformed text throws JSONException, which is only printed, so no screen
	 * opens.
	 */
	private class MarkInfoThread extends Thread{
		private String mJson;
		
		public MarkInfoThread(String json) {
			mJson = json;
		}
		
		@Override
		public void run() {
			//跳转到标的详情界面
			Intent intent = new Intent(mContext, InvestDetailsActivity.class);
			Log.e("INFO", "标的详细信息  "+mJson);
			//mJson标的信息
			try {
				JSONObject Json = new JSONObject(mJson);
				intent.putExtra("id", Json.getString("id"));
				intent.putExtra("no",  Json.getString("no"));
				intent.putExtra("title",  Json.getString("title"));
				intent.putExtra("apr",  Json.getString("apr"));
				intent.putExtra("exptime",  Json.getString("exptime"));
				intent.putExtra("fulltime",  Json.getString("fulltime"));
				intent.putExtra("buy_sum",  Json.getString("buy_sum"));
				intent.putExtra("buy_min",  Json.getString("buy_min"));
				intent.putExtra("buy_max",  Json.getString("buy_max"));
				mContext.startActivity(intent);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	private final class ViewHolder {
		private TextView name;// 项目名称
		private TextView percent; // 进度百分比
		private ProgressBar bar;// 进度条
		private TextView lower;// 起投金额
		private TextView tenderMoneyLeft;// 剩余可投金额
		private TextView duration;// 借款期限
		private TextView payBackType;// 还款类型
		private TextView annualInterest;// 年化收益率
		private TextView total;// 总标金额
		private Button state;// 项目状态
		private TextView time; //倒计时
		private ImageView image;
	}

}
