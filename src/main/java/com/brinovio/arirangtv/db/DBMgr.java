/*
 * Keeps one shared SQLite helper and database handle for the whole app and routes saved-item calls
 * to the saved table's connector. initialize must run before any database is opened, because the
 * open methods use the helper it sets. While dbLock is in effect, the open methods reuse a handle
 * that is still open and closeDatabase does nothing. That lets several calls, or a transaction,
 * share one handle until dbUnLock.
 */
package com.brinovio.arirangtv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brinovio.arirangtv.data.CommonDetailData;
import com.brinovio.arirangtv.data.CommonListData;

import java.util.ArrayList;

public enum DBMgr {
	INSTANCE;

	private static BrinovioDBHelper mDBHelper = null;
	private static final DBConnector mDBConnector = new DBConnector();

	/**
	 * When true, the open methods keep the current handle if it is still open and closeDatabase
	 * leaves it open; when false, each open asks the helper again.
	 */
	private static boolean mDBOpenLock = false;
	private static SQLiteDatabase mDB;

	public void initialize(Context context) {
		if (null == mDBHelper) {
			mDBHelper = new BrinovioDBHelper(context);
		}
	}

	public BrinovioDBHelper getDBHelper() {
		return mDBHelper;
	}

	public SQLiteDatabase getWritableDatabase() {

		if (mDBOpenLock) {
			if (null == mDB || !mDB.isOpen()) {
				mDB = mDBHelper.getWritableDatabase();
			}
			return mDB;
		} else {
			mDB = mDBHelper.getWritableDatabase();
			return mDB;
		}
	}

	public SQLiteDatabase getReadableDatabase() {
		if (mDBOpenLock) {
			if (null == mDB || !mDB.isOpen()) {
				mDB = mDBHelper.getReadableDatabase();
			}
			return mDB;
		} else {
			mDB = mDBHelper.getReadableDatabase();
			return mDB;
		}
	}

	public void closeDatabase() {
		if (!mDBOpenLock && null != mDB) {
			mDB.close();
		}
	}

	public void dbUnLock() {
		mDBOpenLock = false;
	}

	/**
	 * The transaction calls act on whichever database was opened last, so a database must be
	 * opened before beginTransaction.
	 */
	public void beginTransaction() {
		mDB.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDB.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDB.endTransaction();
	}

	public void dbLock() {
		mDBOpenLock = true;
	}

	public void createTables(SQLiteDatabase db) {
		mDBConnector.createTables(db);
	}

	public SavedDBConnector getSavedDBConnector() {
		return mDBConnector.getSavedDBConnector();
	}

	public long addSavedItem(CommonDetailData detailData) {
		return getSavedDBConnector().addItem(detailData);
	}

	public boolean deleteSavedItem(long itemid) {
		return getSavedDBConnector().deleteItem(itemid);
	}

	public boolean deleteSavedItem(int type, String videoKey) {
		return getSavedDBConnector().deleteItem(type, videoKey);
	}

	public void getSavedItem(ArrayList<CommonListData> listDatas) {
		getSavedDBConnector().getSavedItem(listDatas);
	}

	public boolean isSavedItem(int itemType, String itemKey) {
		return getSavedDBConnector().isSavedItem(itemType, itemKey);
	}

}
