/*
 * Opens the app's SQLite database file at schema version 1 and, when the file is first created,
 * hands the new database to DBMgr to build its tables.
 */
package com.brinovio.arirangtv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrinovioDBHelper extends SQLiteOpenHelper {

	public BrinovioDBHelper(Context context) {
		super(context, "BrinovioTV.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBMgr.INSTANCE.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
