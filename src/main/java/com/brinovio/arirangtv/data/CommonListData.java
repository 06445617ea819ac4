package com.brinovio.arirangtv.data;

import android.database.Cursor;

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
        // Columns are read by index: 0 id, 1 key, 2 type, 3 date, 4 title, 5 thumbnail, 6
        // detailUrl. Reordering the table's columns breaks this mapping.
        id = c.getLong(0);
        key = c.getString(1);
        date = c.getString(3);
        title = c.getString(4);
        detailUrl = c.getString(6);
        thumbnail = c.getString(5);
        type = c.getInt(2);
        // Rows here always count as saved. The no-argument constructor leaves the boxed saved flag
        // null.
        saved = true;
    }
}
