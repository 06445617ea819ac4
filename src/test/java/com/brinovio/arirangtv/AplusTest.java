/*
 * Drives the main activity returned by TestSupport.startApp and reads the A+ item from the toolbar
 * menu. It checks that the item starts a VIEW intent on Home with the drawer closed, stops being
 * usable while the drawer is open or another section is picked, and is hidden and starts nothing
 * for the two addresses set at the end.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovio.arirangtv.data.BrinovioAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The A+ toolbar button shows and opens the A+ address, on Home with the drawer closed. */
@RunWith(RobolectricTestRunner.class)
public class AplusTest {

    private static MenuItem aplus(BrinovioTVActivity main) {
        // Menu invalidation is posted, so the main looper is idled before the item is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.tb_global)).getMenu().findItem(R.id.action_topbaricon);
    }

    private static boolean usable(MenuItem item) {
        return item.isVisible() && item.isEnabled();
    }

    /** Opens the drawer from the toolbar and taps a row, which closes it again. */
    private static void pick(BrinovioTVActivity main, String row) {
        // The drawer starts closed here, so the topbar home tap opens it before the rows are
        // searched.
        main.findViewById(R.id.ll_topbar_home).performClick();
        TestSupport.settleDrawer(main);
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.ll_drawer_menu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched by their visible text, so a name also matches any category row with
            // the same text.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(row)) {
                rows.getChildAt(i).performClick();
            }
        }
        TestSupport.settleDrawer(main);
    }

    @Test
    public void aplusShowsOnHomeWithDrawerClosedAndOpensItsAddress() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        MenuItem item = aplus(main);
        assertTrue(usable(item));
        main.onOptionsItemSelected(item);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The expected address is the gateway URL with its API path replaced by the A+ page path.
        assertEquals(TestSupport.standIn().gatewayUrl().replace("/api/gateurl_tv_pad.xml", "/Mobile/aplus.html"),
                open.getDataString());

        // Two taps open and then close the drawer, and the item follows: not usable while open,
        // usable again once closed.
        main.findViewById(R.id.ll_topbar_home).performClick();
        TestSupport.settleDrawer(main);
        assertFalse(usable(aplus(main)));
        main.findViewById(R.id.ll_topbar_home).performClick();
        TestSupport.settleDrawer(main);
        assertTrue(usable(aplus(main)));

        pick(main, "Shows");
        assertFalse(usable(aplus(main)));
        pick(main, "Home");
        assertTrue(usable(aplus(main)));

        for (String address : new String[] {"N/a", ""}) {
            BrinovioAPI.INSTANCE.setAplus(address);
            // Forces the menu to be rebuilt with the new address before aplus reads it.
            main.supportInvalidateOptionsMenu();
            assertFalse(aplus(main).isVisible());
            main.onOptionsItemSelected(aplus(main));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
