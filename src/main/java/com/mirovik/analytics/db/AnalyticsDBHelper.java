package com.mirovik.analytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the report database; its table msg holds the messages not yet sent.
 */
public class AnalyticsDBHelper extends SQLiteOpenHelper {

	public AnalyticsDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + AnalyticsDBAdapter.DATABASE_TABLE_MSG
				+ " (m_id INTEGER PRIMARY KEY AUTOINCREMENT, api TEXT, params TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists so far.
	}
}
