/*
 * Holds the single SavedDBConnector that DBMgr uses and passes table creation on to it when the
 * database is first created.
 */
package com.brinovio.arirangtv.db;

import android.database.sqlite.SQLiteDatabase;

public class DBConnector {
	private final SavedDBConnector mSavedDBConnector = new SavedDBConnector();

	public DBConnector() {}

	public void createTables(SQLiteDatabase db) {
		mSavedDBConnector.createTable(db);
	}

	public SavedDBConnector getSavedDBConnector() {
		return mSavedDBConnector;
	}
}
