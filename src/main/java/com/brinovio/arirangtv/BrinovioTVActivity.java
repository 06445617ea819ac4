/*
 * Hosts the main screen: a navigation drawer plus one content fragment shown at a time in
 * fl_container. Drawer picks and fragment callbacks lead into updateContent, which hides the
 * current fragment, reuses or creates the target by tag, retitles the toolbar and records that
 * fragment's back handler. mCurrentContentFragmentTag, selectedMenuId and selectedSubMenuId are
 * the shared state that the options menu, search and back handling read later. onCreate must
 * finish its setup before those run, because the drawer fragment and toolbar are assigned there.
 */
package com.brinovio.arirangtv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.brinovio.arirangtv.common.CategoryListFragment;
import com.brinovio.arirangtv.common.SearchActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.BrinovioTVMenu;
import com.brinovio.arirangtv.home.HomeFragment;
import com.brinovio.arirangtv.news.NewsListFragment;
import com.brinovio.arirangtv.program.ShowListFragment;
import com.brinovio.arirangtv.saved.SavedFragment;
import com.brinovio.arirangtv.schedule.ScheduleFragment;
import com.brinovio.arirangtv.setting.SettingFragment;
import com.brinovio.arirangtv.view.popupview;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Main screen with a navigation drawer and one content fragment per section. The BrinovioTVMenu
 * ids pick the section; the sub-menu index matters only for news.
 */
public class BrinovioTVActivity extends BaseActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, BaseFragment.MenuUpdate  {

    private final static  String TAG = "BrinovioTVActivity";
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;

    private ImageView mDrawerImage;
    /**
     * Tag of the fragment now shown; null until the first updateContent with a known menu id, and
     * used to hide that fragment on the next switch.
     */
    private String mCurrentContentFragmentTag = null;
    /**
     * Back handler of the shown section; null means a back press opens the drawer.
     */
    private BaseFragment.OnBackPressedFragment mBackPressedFragment = null;
    /**
     * Stays -1 until a section is chosen or restored.
     */
    private int selectedMenuId = -1;
    private int selectedSubMenuId = -1;

    private static final String MENU_INDEX = "menuindex";
    private static final String SUB_MENU_INDEX = "submenuindex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a last notice date the activity closes at once and none of the setup below runs,
        // so fields such as the drawer fragment stay null.
        String lastnoti = BrinovioAPI.INSTANCE.getLastNotiDate();

        if (lastnoti == null || lastnoti.isEmpty()) {
            finish();
        } else {
            setContentView(R.layout.activity_brinovio_tv);
            // Must be assigned before the setTopbar calls, which silently do nothing while
            // mToolbar is null.
            mToolbar = (Toolbar) findViewById(R.id.tb_global);

            setTopbarLogo(R.drawable.topbaricon_logo_230px);
            setTopbarLogovisable();

            setSupportActionBar(mToolbar);

            ActionBar actionBar = getSupportActionBar();
            // The action bar's own title and home icon are turned off because the title and
            // navigation icon come from custom views inside the toolbar layout.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            setTopbarNavi(R.drawable.topbaricon_menu);
            setTopbarLogo(R.drawable.topbaricon_logo_230px);
            setTopbarTitle("");

            setTopBarHomeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNavigationDrawerFragment.toggleDrawer();
                }
            });
            // Kept so getDrawerImage can hand the navigation icon to callers.
            mDrawerImage = (ImageView) mToolbar.findViewById(R.id.iv_topbar_navi);
            // Set up the drawer.
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            // setUp receives the drawer layout so the drawer fragment can open, close and toggle
            // it for the click listener above and for back handling.
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    mDrawerLayout);
            mDrawerLayout.setFocusableInTouchMode(false);

            // Show the popup at most once per day
            SimpleDateFormat currentTime = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            SharedPreferences pref = getSharedPreferences("aring", 0);
            String readDate = pref.getString("popup_date", "");

            // There are two gates: the API popup flag, then the stored popup_date compared
            // case-insensitively with today's yyyy-MM-dd string. Nothing in this method writes
            // popup_date.
            if (BrinovioAPI.INSTANCE.getPopupOn()) {
                if( readDate == "" || !readDate.equalsIgnoreCase(currentTime.format(c.getTime())) ) {
                    popupview cd = new popupview(BrinovioTVActivity.this);
                    cd.show();
                }
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current section and sub-index so a recreated activity can read them back in
        // onRestoreInstanceState.
        Log.e("Brinovio", "onSaveInstanceState " + String.format("MENU_INDEDX : %d", selectedMenuId));
        outState.putInt(MENU_INDEX, selectedMenuId);
        outState.putInt(SUB_MENU_INDEX, selectedSubMenuId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Missing keys fall back to the home section and sub-index 0. Only these fields are
            // restored; the content fragment is not rebuilt here.
            selectedMenuId = savedInstanceState.getInt(MENU_INDEX, BrinovioTVMenu.ID_HOME);
            selectedSubMenuId = savedInstanceState.getInt(SUB_MENU_INDEX, 0);
        }

        Log.e("Brinovio", "onRestoreInstanceState " + String.format("MENU_INDEDX : %d", selectedMenuId));

    }

    public ImageView getDrawerImage() {
        // Pivot X is in pixels, so 1.0f puts the pivot at the icon's left edge for any rotation or
        // scaling the caller applies.
        mDrawerImage.setPivotX(1.0f);
        return mDrawerImage;
    }

    @Override
    public void onNavigationDrawerItemSelected(int menuId, int subMenuIndex) {
        Log.e("Brinovio", "onNavigationDrawerItemSelected menuId : " + menuId + " SubMenuIndex : " + subMenuIndex);
        // Drawer selections go straight to updateContent, so they switch content the same way as
        // any other section change.
        updateContent(menuId, subMenuIndex);
    }

    /**
     * Builds a new fragment for a section. News gets the sub-menu index as its starting category,
     * shows always start at 0, and an unknown id returns null.
     */
    private BaseFragment getContentFragment(int menuId, int subMenuIndex) {
        BaseFragment fragment = null;
        switch (menuId) {
            case BrinovioTVMenu.ID_HOME:
                fragment = HomeFragment.newInstance();
                break;
            case BrinovioTVMenu.ID_NEWS:
                fragment = NewsListFragment.newInstance(subMenuIndex);
                break;
            case BrinovioTVMenu.ID_SHOWS:
                fragment = ShowListFragment.newInstance(0);
                break;
            case BrinovioTVMenu.ID_SCHEDULE:
                fragment = ScheduleFragment.newInstance();
                break;
            case BrinovioTVMenu.ID_SAVED:
                fragment = SavedFragment.newInstance();
                break;
            case BrinovioTVMenu.ID_SETTING:
                fragment = SettingFragment.newInstance();
                break;
        }

        return fragment;
    }

    /**
     * Switches the visible section. For example, going from home to news with index 2 hides
     * HomeFragment. If a NewsListFragment is already tagged and is a CategoryListFragment, it is
     * reused and told to select category 2; otherwise a new one is built with index 2 and added
     * under its tag. Fragments are hidden, not removed, so each section keeps its state while
     * another one is shown.
     */
    public void updateContent(int menuId, int subMenuIndex) {
        String tag = "";
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();

        // The ids are stored even for an unknown menu id; in that case the tag stays empty and
        // every change below is skipped.
        selectedMenuId = menuId;
        selectedSubMenuId = subMenuIndex;
        switch (menuId) {
            case BrinovioTVMenu.ID_HOME:
                tag = "HomeFragment";
                break;
            case BrinovioTVMenu.ID_NEWS:
                tag = "NewsListFragment";
                break;
            case BrinovioTVMenu.ID_SHOWS:
                tag = "ShowListFragment";
                break;
            case BrinovioTVMenu.ID_SCHEDULE:
                tag = "ScheduleFragment";
                break;
            case BrinovioTVMenu.ID_SAVED:
                tag = "SavedFragment";
                break;
            case BrinovioTVMenu.ID_SETTING:
                tag = "SettingFragment";
                break;
        }
        if (tag.isEmpty() == false) {

            if (mCurrentContentFragmentTag != null) {
                Fragment currentFragment = fm.findFragmentByTag(mCurrentContentFragmentTag);
                if(currentFragment != null) {
                    tr.hide(currentFragment);
                }
            }

            BaseFragment fragment = null;
            // Looking up by tag first means a section visited before is shown again rather than
            // added a second time.
            BaseFragment foundFragment = (BaseFragment)fm.findFragmentByTag(tag);

            if(foundFragment != null) {
                fragment = foundFragment;
                if(menuId == BrinovioTVMenu.ID_NEWS && fragment instanceof CategoryListFragment) {
                    ((CategoryListFragment)fragment).selectCategory(subMenuIndex);
                }
            } else {
                fragment = getContentFragment(menuId, subMenuIndex);
            }

            // isAdded separates a reused fragment, which is only shown, from a new one, which is
            // added to fl_container under the tag that later lookups use.
            if (fragment.isAdded()) {
                tr.show(fragment);
            } else {
                tr.add(R.id.fl_container, fragment, tag);
            }

            tr.commit();
            onSectionAttached(menuId);
            // Taken after the switch so back presses reach the section that is now visible.
            mBackPressedFragment = fragment.getBackPress();
            mCurrentContentFragmentTag = tag;
        }
    }

    /**
     * Sets the toolbar for a section: home shows the logo with an empty title, other known
     * sections hide the logo and show their menu string, and an unknown id only clears the title.
     */
    public void onSectionAttached(int number) {

        String title = "";
        switch (number) {
            case BrinovioTVMenu.ID_HOME:
                title = "";
                setTopbarLogo(R.drawable.topbaricon_logo_230px);
                setTopbarLogovisable();
                break;
            case BrinovioTVMenu.ID_NEWS:
                title = getString(R.string.menu_news);
                setTopbarLogoHide();
                break;
            case BrinovioTVMenu.ID_SHOWS:
                title = getString(R.string.menu_shows);
                setTopbarLogoHide();
                break;
            case BrinovioTVMenu.ID_SCHEDULE:
                title = getString(R.string.menu_schedule);
                setTopbarLogoHide();
                break;
            case BrinovioTVMenu.ID_SAVED:
                title = getString(R.string.menu_saved);
                setTopbarLogoHide();
                break;
            case BrinovioTVMenu.ID_SETTING:
                title = getString(R.string.menu_setting);
                setTopbarLogoHide();
                break;
        }
        setTopbarTitle(title);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The settings section gets no menu items at all.
        if (mCurrentContentFragmentTag.equals("SettingFragment") == false) {

            getMenuInflater().inflate(R.menu.brinovio_tv, menu);

            // Without a usable A+ URL the button is hidden in every state.
            if(getShowAplusBtn() == false) {
                menu.findItem(R.id.action_topbaricon).setVisible(false);
            }

            // While the drawer is open, on-air and search are disabled, and the A+ button stays
            // visible but disabled on home and is hidden elsewhere. With the drawer closed, the
            // button shows only on home.
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                if(selectedMenuId == BrinovioTVMenu.ID_HOME) {
                    menu.findItem(R.id.action_topbaricon).setEnabled(false);
                } else {
                    menu.findItem(R.id.action_topbaricon).setVisible(false);
                }

                menu.findItem(R.id.action_onair).setEnabled(false);
                menu.findItem(R.id.action_search).setEnabled(false);
            } else {
                if(selectedMenuId != BrinovioTVMenu.ID_HOME) {
                    menu.findItem(R.id.action_topbaricon).setVisible(false);
                }
                menu.findItem(R.id.action_onair).setEnabled(true);
                menu.findItem(R.id.action_search).setEnabled(true);
            }
        }
        return true;

    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back asks whether to leave the app.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.exit_msg)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming clears the last notice date that onCreate checks, then
                            // finishes the activity.
                            BrinovioAPI.INSTANCE.setLastNotiDate("");
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            // With the drawer closed, a section without a back handler opens the drawer. With a
            // handler, the drawer opens only when OnBack returns true; otherwise the fragment has
            // handled the press itself.
            if (mBackPressedFragment == null) {
                mNavigationDrawerFragment.openDrawer();

            } else {

                if (mBackPressedFragment.OnBack()) {
                    mNavigationDrawerFragment.openDrawer();
                }
            }
        }
    }

    @Override
    public void updateMenuId(int menuId, int subMenuIndex) {
        // Called back by content fragments. A news sub-index change syncs the drawer's news
        // sub-menu selection, only settings index 8 refreshes the new-notice icon, and other ids
        // are ignored.
        if(menuId == BrinovioTVMenu.ID_NEWS) {
            mNavigationDrawerFragment.setSelectNewsSubMenu(subMenuIndex);
        }
        else if(menuId == BrinovioTVMenu.ID_SETTING){
            if(subMenuIndex == 8 ){
                mNavigationDrawerFragment.updateNewNoticeIcon();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Replaces the base search handling so that the shows section opens search on the video
        // tab.
        if (id == R.id.action_search) {

            Intent intent = new Intent(this, SearchActivity.class);
            if(mCurrentContentFragmentTag.equals("ShowListFragment")) {
                intent.putExtra(SearchActivity.EXTRA_TAB_SELECT, SearchActivity.TAB_VIDEO);
            }
            startActivity(intent);
            return true;
        } else if ( id == R.id.action_topbaricon) {

            // The A+ URL must pass the same checks as getShowAplusBtn before it opens in a viewer;
            // the item counts as handled either way.
            String url = BrinovioAPI.INSTANCE.getAplus();
            if(url != null && !url.isEmpty() && url.equalsIgnoreCase("n/a") == false ) {

                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setData( Uri.parse( url ) );
                if( intent != null ) { startActivity( intent ); }
                return true;
            }

            return true;

        } else {
            // On-air selections reach BaseActivity's handler through this call.
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * True only for a non-null, non-empty URL that is not "n/a" in any letter case.
     */
    private boolean getShowAplusBtn() {
        boolean bshow = false;

        String url = BrinovioAPI.INSTANCE.getAplus();
        if(url != null && !url.isEmpty() && url.equalsIgnoreCase("n/a") == false ) {
            bshow = true;
        }

        return bshow;
    }
}
