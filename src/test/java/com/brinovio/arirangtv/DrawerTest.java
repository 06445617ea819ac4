/*
 * Drives the main screen's navigation drawer under Robolectric and checks the top bar title, the
 * logo's visibility and which fragment is shown after each pick. A helper finds a drawer row by
 * its exact text, clicks it and settles the drawer. The steps depend on their order. Politics must
 * open the news list on that category, Shows must hide it, and Home brings the logo back. Then a
 * first back press opens the drawer and a second one shows the exit dialog.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovio.arirangtv.news.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer switches sections and news categories; back opens it, then asks to exit. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Walks the drawer menu's rows in order and clicks the first whose text equals the given
     * string exactly. Each child is cast to TextView, so every row is taken to be a text view.
     * settleDrawer runs before returning, so callers assert on the state after the pick.
     */
    private static void tapRow(BrinovioTVActivity main, String text) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.ll_drawer_menu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(text)) {
                rows.getChildAt(i).performClick();
                TestSupport.settleDrawer(main);
                return;
            }
        }
        // Reached only when no row matches, so a renamed row fails the test here instead of the
        // click being skipped.
        throw new AssertionError("no drawer row " + text);
    }

    private static String title(BrinovioTVActivity main) {
        return ((TextView) main.findViewById(R.id.tv_topbar_title)).getText().toString();
    }

    @Test
    public void drawerSwitchesSectionsAndBackAsksToExit() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        View logo = main.findViewById(R.id.iv_topbar_logo);
        // At start the title is empty and the logo shows, the home state that the later Home tap
        // has to restore.
        assertEquals("", title(main));
        assertEquals(View.VISIBLE, logo.getVisibility());

        tapRow(main, "Politics");
        assertEquals("News", title(main));
        assertEquals(View.GONE, logo.getVisibility());
        NewsListFragment news = (NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("NewsListFragment");
        assertTrue(news.isVisible());
        assertEquals("Politics", ((TextView) news.getView().findViewById(R.id.tv_category_name)).getText().toString());

        tapRow(main, "Shows");
        assertEquals("Shows", title(main));
        // The fragment found after Politics is kept and checked again, so Shows must hide that
        // same instance.
        assertFalse(news.isVisible());
        tapRow(main, "Home");
        assertEquals(View.VISIBLE, logo.getVisibility());

        // With Home showing, the first back press opens the drawer instead of leaving;
        // settleDrawer runs before isDrawerOpen is read.
        main.onBackPressed();
        TestSupport.settleDrawer(main);
        assertTrue(((NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).isDrawerOpen());

        // With the drawer open, a second back press brings up the dialog whose message is the
        // exit_msg resource.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
