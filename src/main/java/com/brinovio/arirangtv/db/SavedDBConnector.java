/*
 * Stores the videos the user has saved in the saved table: creating the table, inserting and
 * deleting rows, listing them, and checking whether an item is saved. Each data method opens the
 * database through BaseDBConnector, runs one statement and then closes it again. While DBMgr's
 * lock is held, that close is skipped.
 */
package com.brinovio.arirangtv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brinovio.arirangtv.data.CommonDetailData;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.util.Logger;

import java.util.ArrayList;

public class SavedDBConnector extends BaseDBConnector {
	public static final String TABLE_NAME = "saved";

	public static final String COLUMN_ROWID = "_id";
	public static final String COLUMN_VIDEO_KEY = "video_key";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_DETAIL_URL = "detail_url";

	/**
	 * The column positions follow the order of the CREATE TABLE statement, so _id is 0 and
	 * detail_url is 6.
	 */
	public static final int COLUMN_ROWID_NUM = 0;
	public static final int COLUMN_VIDEO_KEY_NUM = 1;
	public static final int COLUMN_TYPE_NUM = 2;
	public static final int COLUMN_DATE_NUM = 3;
	public static final int COLUMN_TITLE_NUM = 4;
	public static final int COLUMN_IMAGE_URL_NUM = 5;
	public static final int COLUMN_DETAIL_URL_NUM = 6;


	public void createTable(SQLiteDatabase db) {
		try {
			// An SQLException, such as the one thrown when the table already exists, is swallowed,
			// and the debug log still runs.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
					+ COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_VIDEO_KEY + " TEXT,"
					+ COLUMN_TYPE + " INTEGER,"
					+ COLUMN_DATE + " TEXT,"
					+ COLUMN_TITLE + " TEXT,"
					+ COLUMN_IMAGE_URL + " TEXT,"
					+ COLUMN_DETAIL_URL + " TEXT"
					+ ");");
		} catch (SQLException e) {}
		Logger.debug("Brinovio DB", "Saved CreateTable");
	}

	public long addItem(CommonDetailData detailData) {
		long rowId = -1;

		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

		try {
			ContentValues rowItem = new ContentValues();
			rowItem.put(COLUMN_VIDEO_KEY, detailData.key);
			rowItem.put(COLUMN_TYPE, detailData.type);
			rowItem.put(COLUMN_DATE, detailData.date);
			rowItem.put(COLUMN_TITLE, detailData.title);
			rowItem.put(COLUMN_IMAGE_URL, detailData.thumbnail);
			rowItem.put(COLUMN_DETAIL_URL, detailData.detailUrl);
			// insert returns -1 on failure instead of throwing, which is why the result is checked
			// below.
			rowId = db.insert(TABLE_NAME, null, rowItem);
			
			if (-1 == rowId) {
				Logger.error("DB", "== addItem ERROR ==");
			}

		} catch (Exception e) {}

		closeDatabase();
		
		return rowId;
	}

	public boolean deleteItem(long id) {
		int ret = -1;
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

		try {
			ret = db.delete(TABLE_NAME, COLUMN_ROWID + "=" + id, null);
		} catch (SQLException e) {
			Logger.error("DB", "== delete ERROR ==");
		}

		closeDatabase();
		
		// delete returns the number of rows removed, so ret stays -1 only when an SQLException was
		// caught; deleting zero rows still returns true.
		return (ret == -1) ? false : true;
	}
	
	public boolean deleteItem(int type, String videoKey) {
		int ret = -1;
		// videoKey is bound as an argument instead of being pasted into the SQL
		String query = COLUMN_TYPE + " = " + type + " AND " + COLUMN_VIDEO_KEY + " = ?";
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

		try {
			// String.valueOf turns a null videoKey into the text "null", so the bind array never
			// holds a null.
			ret = db.delete(TABLE_NAME, query, new String[] { String.valueOf(videoKey) });
		} catch (SQLException e) {
			Logger.error("DB", "== delete ERROR ==");
		}
		
		closeDatabase();
		
		return (ret == -1) ? false : true;
	}

	public void getSavedItem(ArrayList<CommonListData> list) {
		// The list is cleared first so that it holds only the rows from this query.
		list.clear();

		SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);

		// Newest saved items come first, because AUTOINCREMENT makes _id grow with each insert.
		final String query = "SELECT * FROM " + TABLE_NAME + " order by " + COLUMN_ROWID + " desc;" ;

		try {
			Cursor cur = db.rawQuery(query, null);			

			if (cur.moveToFirst()) {
				do {
					CommonListData item = new CommonListData(cur);
					list.add(item);

				} while (cur.moveToNext());
			}
			cur.close();

		} catch (SQLException e) {
			Logger.error("DB", "== getSavedItem ERROR == : " + e);
		}
		
		closeDatabase();
	}
	
	public boolean isSavedItem(int type, String videoKey) {		
		SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);

		// videoKey is bound as an argument instead of being pasted into the SQL
		final String query = "SELECT " + COLUMN_ROWID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = " + type + " AND " + COLUMN_VIDEO_KEY + " = ?;";
		Cursor cur;
		int count = 0;
		
		try {
			cur = db.rawQuery(query, new String[] { String.valueOf(videoKey) });

			// getCount gives the number of matching rows; with no match, moveToFirst fails and
			// count stays 0.
			if (cur.moveToFirst()) {
				count = cur.getCount();				
			}
			cur.close();

		} catch (SQLException e) {
			Logger.error("DB", "== isSavedItem ERROR == : " + e);
		}
		
		closeDatabase();
		
		// True for any match, so duplicate saved rows still count as saved.
		return (count >= 1) ? true : false;
	}
}
