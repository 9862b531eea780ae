/*
 * Adds no behaviour of its own: the context and row maps go straight to the parent constructor.
 */
package com.brabeno.borrow.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 我的：列表项（线、图标、标题、提示、箭头），与理财管理的列表项相同
 */
public class SelfListAdapter extends FinancialManagementAdapter {

	public SelfListAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
