/*
 * Builds the drawer's menu at view creation as a column of text rows: six section rows, with one
 * indented row per news category placed under News. It keeps one selection, a menu id and a
 * sub-item index, that decides which rows are colored. Taps and setUp both go through selectItem,
 * which recolors the rows, closes the drawer once setUp has supplied it, and reports to the
 * activity through the callbacks captured in onAttach. setUp must follow onCreateView, because
 * selecting Home recolors rows built there.
 */
package com.brinovio.arirangtv;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.BrinovioTVMenu;
import com.brinovio.arirangtv.data.CategoryData;
import com.brinovio.arirangtv.util.Setting;

import java.util.ArrayList;

/**
 * The drawer of the main screen: the six sections, with the news categories as sub-items of News.
 * A tap calls the activity back with the menu id and sub-item index, and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int menuId, int subMenuIndex);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private LinearLayout mMenuList;
    private TextView mSettingRow;

    /**
     * Home with index 0 until setUp or a tap selects something else; updateSelection compares
     * every row against this pair.
     */
    private int mSelectedMenuId = BrinovioTVMenu.ID_HOME;
    private int mSelectedSubMenuIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callbacks, or this cast throws ClassCastException
        // when the fragment attaches.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mMenuList = (LinearLayout) layout.findViewById(R.id.ll_drawer_menu);

        // Rows are appended in position order, so the News categories added inside this iteration
        // sit directly under the News row and before the next section.
        for (int position = 0; position < 6; position++) {
            int menuId = BrinovioTVMenu.getMenuId(position);
            TextView row = addRow(BrinovioTVMenu.getMenuText(getActivity(), menuId), menuId, 0, false);
            if (menuId == BrinovioTVMenu.ID_NEWS) {
                // Each category row keeps the News menu id and takes its list index as the
                // sub-item index, so index i is what the callback receives when that row is
                // tapped; an empty list adds no sub-rows.
                ArrayList<CategoryData> categories = BrinovioAPI.INSTANCE.getNewsCategory();
                for (int i = 0; i < categories.size(); i++) {
                    addRow(categories.get(i).categoryName, menuId, i, true);
                }
            } else if (menuId == BrinovioTVMenu.ID_SETTING) {
                // Kept so updateNewNoticeIcon can set the dot on this row later.
                mSettingRow = row;
            }
        }
        // Must run after the loop, because it needs the Setting row found above.
        updateNewNoticeIcon();
        return layout;
    }

    /**
     * Builds one row, appends it to the menu list and returns it; section rows pass sub-item index
     * 0.
     */
    private TextView addRow(String text, final int menuId, final int subMenuIndex, boolean isCategory) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        row.setTextSize(isCategory ? 15 : 18);
        row.setPadding(isCategory ? 80 : 40, 24, 32, 24);
        // menu id, sub-item index, and 1 for a news category row
        row.setTag(new int[]{menuId, subMenuIndex, isCategory ? 1 : 0});
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menuId, subMenuIndex);
            }
        });
        mMenuList.addView(row);
        return row;
    }

    /**
     * Needs the drawer layout; selects Home, so the activity shows its first section at once.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer view itself, which every open, close and isDrawerOpen call on the layout
        // targets.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The activity's options menu depends on whether the drawer is open.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        selectItem(BrinovioTVMenu.ID_HOME, 0);
    }

    private void selectItem(int menuId, int subMenuIndex) {
        mSelectedMenuId = menuId;
        mSelectedSubMenuIndex = subMenuIndex;
        updateSelection();
        // Before setUp there is no drawer to close, but the selection still reaches the activity.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(menuId, subMenuIndex);
    }

    /**
     * The selected section is red, and under News only the selected category.
     */
    private void updateSelection() {
        // Every child of the menu list is a TextView tagged by addRow, and the casts here depend
        // on that.
        for (int i = 0; i < mMenuList.getChildCount(); i++) {
            TextView row = (TextView) mMenuList.getChildAt(i);
            int[] ids = (int[]) row.getTag();
            // Section rows (third tag value 0) match on menu id alone, so the News row stays red
            // whichever category is chosen, while category rows also need the index. With News and
            // index 2 selected, tags {News,0,0} and {News,2,1} are red and {News,0,1} is white.
            boolean selected = ids[0] == mSelectedMenuId && (ids[2] == 0 || ids[1] == mSelectedSubMenuIndex);
            row.setTextColor(selected ? getResources().getColor(R.color.main_color_red) : Color.WHITE);
        }
    }

    /**
     * False until setUp supplies the drawer layout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Needs setUp first, since the drawer layout is null until then.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        } else {
            openDrawer();
        }
    }

    /**
     * Moves only the highlight to a News category: it neither closes the drawer nor calls the
     * activity back.
     */
    public void setSelectNewsSubMenu(int subMenuIndex) {
        mSelectedMenuId = BrinovioTVMenu.ID_NEWS;
        mSelectedSubMenuIndex = subMenuIndex;
        updateSelection();
    }

    /**
     * The Setting row carries a red dot while the gateway's last notice is unread.
     */
    public void updateNewNoticeIcon() {
        // The last notice date string must parse as a long, or Long.parseLong throws
        // NumberFormatException; the Setting singleton then judges from that number whether the
        // notice is unread.
        boolean unread = Setting.INSTANCE.isUnReadNotice(Long.parseLong(BrinovioAPI.INSTANCE.getLastNotiDate()));
        // Only the right-hand drawable is set, and resource id 0 removes the dot.
        mSettingRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, unread ? R.drawable.dot_l : 0, 0);
    }
}
