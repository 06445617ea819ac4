/*
 * Gives subclasses one way to open the shared database through DBMgr in read or write mode and to
 * close it again.
 */
package com.brinovio.arirangtv.db;

import android.database.sqlite.SQLiteDatabase;

public class BaseDBConnector {

	public final static int READ_MODE = 0;
	public final static int WRITE_MODE = 1;


	SQLiteDatabase openDatabase(int mode) {
		return (WRITE_MODE == mode) ? DBMgr.INSTANCE.getWritableDatabase() : DBMgr.INSTANCE.getReadableDatabase();
	}

	void closeDatabase() {
		DBMgr.INSTANCE.closeDatabase();
	}
	
}
