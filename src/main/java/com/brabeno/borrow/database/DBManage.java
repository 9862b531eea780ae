/*
 * Stores Notice objects in the "notice" table and reads them back through a DBHelper, using one
 * shared instance built from the first Context it is given. insertNotice writes four columns and
 * getNotice reads the same four, so their column names must stay in step.
 */
package com.brabeno.borrow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabeno.borrow.bean.Notice;

import java.util.ArrayList;
import java.util.List;

public class DBManage {
	private static DBManage mDbManage;
	private DBHelper mDbHelper;

	private DBManage(Context context){
		mDbHelper = new DBHelper(context);
	}

	public static DBManage getInstance(Context context){
		// Only the first caller's context is used; later calls get the same instance whatever
		// context they pass.
		if(mDbManage == null)
			mDbManage = new DBManage(context);
		return mDbManage;
	}

	public long insertNotice(Notice notice){
		ContentValues cv = new ContentValues();
		cv.put("_id", notice.getId());
		cv.put("title", notice.getTitle());
		cv.put("detail", notice.getDetail());
		cv.put("TIME", notice.getTime());
		return mDbHelper.insert("notice" ,cv);
	}

	public List<Notice> getNotice(){
		List<Notice> list = new ArrayList<Notice>();
		Cursor cursor = mDbHelper.query("notice", null, null, null, null);
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				Notice notice = new Notice();
				notice.setId(cursor.getString(cursor.getColumnIndex("_id")));
				notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				notice.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
				// TIME is read as a long to match the value written from getTime in insertNotice.
				notice.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
				list.add(notice);
			}
			// A null cursor or an empty table yields an empty list rather than null.
			cursor.close();
		}

		return list;
	}
}
