/*
 * Wraps a single SQLite database as a process-wide singleton that queues API messages in the msg
 * table. Callers insert rows, read all of them back as APIMessage objects, and delete rows by id
 * or by api and params once they are sent. Every read and write method is synchronized on the one
 * instance.
 */
package com.mirovik.analytics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralledor.report.APIMessage;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsDBAdapter {

	public static final String DATABASE_NAME = "NovaReport.db";
	public static final int DATABASE_VERSION = 1;
	public static final String KEY_ID = "id";
	public static final String DATABASE_TABLE_MSG = "msg";
	
	private AnalyticsDBHelper dbHelper = null;
	/**
	 * Opened writable once in the constructor and reused by every statement.
	 */
	private SQLiteDatabase db = null;
	
	public static final String TABLE_MSG_QUERY = "SELECT * FROM " + DATABASE_TABLE_MSG;
	public static final String TABLE_MSG_INSERT = "INSERT INTO " + DATABASE_TABLE_MSG + "(api, params) VALUES (?, ?)";
	public static final String TABLE_MSG_REMOVE_API_PARAMS = "DELETE FROM " + DATABASE_TABLE_MSG + " WHERE api = ? AND params = ?";
	public static final String TABLE_MSG_REMOVE_ID = "DELETE FROM " + DATABASE_TABLE_MSG + " WHERE m_id = ?";
	
	private AnalyticsDBAdapter(Context context)
	{
		dbHelper = new AnalyticsDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	private static AnalyticsDBAdapter dbAdapter = null;
	
	/**
	 * Creates the adapter on the first call and returns that same instance afterwards, so any
	 * context passed on later calls is ignored.
	 */
	public static synchronized AnalyticsDBAdapter get(Context context) throws SQLException
	{
		if(dbAdapter==null){
			dbAdapter = new AnalyticsDBAdapter(context);
		}
		return dbAdapter;
	}
	
	public void close()
	{
		dbHelper.close();
	}
	
	/**
	 * Reads every row of the table by position: column 0 becomes the id, column 1 the api and
	 * column 2 the params, so the table must keep that column order. Returns an empty list when
	 * the table is empty.
	 */
	public synchronized List<APIMessage> getUnsendMsgs()
	{
		List<APIMessage> msgs = new ArrayList<APIMessage>();
		Cursor cur = db.rawQuery(TABLE_MSG_QUERY, null);
		while(cur.moveToNext()){
			APIMessage msg = new APIMessage(cur.getString(1), cur.getString(2), cur.getLong(0));
			msgs.add(msg);
		}
		cur.close();
		return msgs;
	}

	public synchronized void insertMsg(String api, String params)
	{
		db.execSQL(TABLE_MSG_INSERT,new String[]{api,params});
	}
	
	public synchronized void removeMsg(String api, String params)
	{
		db.execSQL(TABLE_MSG_REMOVE_API_PARAMS, new String[]{api, params});
	}
	
	public synchronized void removeMsg(Long id)
	{
		db.execSQL(TABLE_MSG_REMOVE_ID, new String[]{String.valueOf(id)});
	}

}
