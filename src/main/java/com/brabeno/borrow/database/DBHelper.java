/*
 * Opens the local database file and owns one notice table keyed by a text _id. onCreate builds the
 * table on first open. On any version change, onUpgrade drops the table and recreates it, so
 * stored notices are lost. insert and query each obtain the database through SQLiteOpenHelper on
 * every call.
 */
package com.brabeno.borrow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "borrow.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE notice (_id TEXT PRIMARY KEY, title TEXT, detail TEXT, TIME INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS notice");
		onCreate(db);
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate _id.
		return getWritableDatabase().insert(table, null, values);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		// The caller owns the returned cursor and must close it; no grouping or having clause is
		// applied.
		return getReadableDatabase().query(table, columns, selection,
				selectionArgs, null, null, orderBy);
	}
}
