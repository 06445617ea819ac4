package com.brinovio.arirangtv.data;

import android.database.Cursor;

import com.brinovio.arirangtv.db.SavedDBConnector;

public class CommonListData {
    public long id;
    public String key;
    public String date;
    public String title;
    public String name;
    public String thumbnail;
    public String script;
    public String videoUrl;
    public String detailUrl;
    public int type;
    public int videoType;
    public String duration;
    public Boolean saved;

    public CommonListData() {}

    // Builds an entry from a row of the saved-items table
    public CommonListData(Cursor c) {
        // Columns are read by their index in the table. Reordering the table's columns breaks this
        // mapping.
        id = c.getLong(SavedDBConnector.COLUMN_ROWID_NUM);
        key = c.getString(SavedDBConnector.COLUMN_VIDEO_KEY_NUM);
        date = c.getString(SavedDBConnector.COLUMN_DATE_NUM);
        title = c.getString(SavedDBConnector.COLUMN_TITLE_NUM);
        detailUrl = c.getString(SavedDBConnector.COLUMN_DETAIL_URL_NUM);
        thumbnail = c.getString(SavedDBConnector.COLUMN_IMAGE_URL_NUM);
        type = c.getInt(SavedDBConnector.COLUMN_TYPE_NUM);
        // Rows here always count as saved. The no-argument constructor leaves the boxed saved flag
        // null.
        saved = true;
    }
}
