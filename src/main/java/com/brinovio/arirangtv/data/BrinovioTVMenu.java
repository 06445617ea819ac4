/*
 * Maps menu positions to menu IDs and menu IDs to localized labels. getMenuId turns a list
 * position into an ID, and getMenuText resolves that ID to a string resource.
 */
package com.brinovio.arirangtv.data;

import android.content.Context;

import com.brinovio.arirangtv.R;

public class BrinovioTVMenu {
    /**
     * The switches below match these exact values, spaced by 100.
     */
    public static final int ID_HOME = 100;
    public static final int ID_NEWS = 200;
    public static final int ID_SHOWS = 300;
    public static final int ID_SCHEDULE = 400;
    public static final int ID_SAVED = 500;
    public static final int ID_SETTING = 600;

    public static String getMenuText(Context context, int id) {
        // An unknown ID returns the empty string rather than null.
        String text = "";

        switch (id) {
            case ID_HOME:
                text = context.getString(R.string.menu_home);
                break;
            case ID_NEWS:
                text = context.getString(R.string.menu_news);
                break;
            case ID_SHOWS:
                text = context.getString(R.string.menu_shows);
                break;
            case ID_SCHEDULE:
                text = context.getString(R.string.menu_schedule);
                break;
            case ID_SAVED:
                text = context.getString(R.string.menu_saved);
                break;
            case ID_SETTING:
                text = context.getString(R.string.menu_setting);
                break;
        }

        return text;
    }

    public static int getMenuId(int position) {
        // Position 0 and any unlisted position fall back to ID_HOME; for example, 7 or -1 gives
        // ID_HOME.
        int menuId = ID_HOME;

        switch (position) {
            case 1:
                menuId = ID_NEWS;
                break;
            case 2:
                menuId = ID_SHOWS;
                break;
            case 3:
                menuId = ID_SCHEDULE;
                break;
            case 4:
                menuId = ID_SAVED;
                break;
            case 5:
                menuId = ID_SETTING;
                break;
        }

        return menuId;
    }
}
