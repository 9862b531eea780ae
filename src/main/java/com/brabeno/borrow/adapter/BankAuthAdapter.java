/*
 * Feeds a bank picker list in which each row map supplies an icon path and a bank name. The
 * adapter inflates a row or reuses a cached one, resolves the icon path against a base taken from
 * Constants.WEB_SERVER, and hands the loading to Universal Image Loader. The list is held by
 * reference, so changes to it appear once the owner calls notifyDataSetChanged.
 */
package com.brabeno.borrow.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.ImageLoadOptions;

import java.util.List;
import java.util.Map;

public class BankAuthAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	private static final String Tag = null;
	
	public BankAuthAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_spinner, null);
			viewHolder.iconBank = (ImageView) convertView.findViewById(R.id.Icon_Bank);
			viewHolder.bankName = (TextView) convertView.findViewById(R.id.Bank_Name);
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String iconurl = (String) mList.get(position).get("icon");
		String bankName = (String) mList.get(position).get("name");
		
		// The base is WEB_SERVER minus its last four characters, so a 30-character value becomes
		// its first 26 characters. Icon paths from the data are appended to that base as they are.
		String head = Constants.WEB_SERVER.substring(0, Constants.WEB_SERVER.length()-4);
		iconurl = iconurl == null ? null : head + iconurl;
		
		Log.e(Tag, "***** " + iconurl);
		
		// Both values are required; if either is missing, no view is updated, so a reused row
		// keeps what its previous item showed.
		if (iconurl != null && bankName != null) {
			// 显示图片 
			ImageLoader.getInstance().displayImage(iconurl, viewHolder.iconBank, ImageLoadOptions.getOptions());
			viewHolder.bankName.setText(bankName);
		}
		
		return convertView;
	}

	private static class ViewHolder{
		private ImageView iconBank;
		private TextView bankName;
	}
	
}
