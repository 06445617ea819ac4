/*
 * Runs the launcher against the local server in two cases. On the normal path it checks that
 * BrinovioAPI holds the gateway's first news category and both on flags, and that the main screen
 * shows HomeFragment and a drawer menu containing Schedule. In the second case the gateway address
 * points at a path the server does not serve, and the network error dialog must appear and its
 * neutral button must end the launcher.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher loads the gateway and its settings, then opens Home with the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsGatewayAndOpensHomeWithDrawer() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();

        assertEquals("Code_10", BrinovioAPI.INSTANCE.getNewsCategory().get(0).categoryCode);
        assertTrue(BrinovioAPI.INSTANCE.getPopupOn());
        assertTrue(BrinovioAPI.INSTANCE.getBannerOn());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFragment") instanceof HomeFragment);
        assertNotNull(main.findViewById(R.id.ll_drawer_menu));
        assertTrue(TestSupport.texts(main.findViewById(R.id.ll_drawer_menu)).contains("Schedule"));
    }

    @Test
    public void failedGatewayShowsNetworkErrorAndEnds() throws Exception {
        TestSupport.standIn();
        // Replacing "gateurl" gives the path /api/missing_tv_pad.xml, which has no case in the
        // server's route switch, so the gateway request fails. The next call to
        // TestSupport.standIn() sets the property back to the real gateway, so later tests are not
        // affected.
        System.setProperty("brinovio.gateway", TestSupport.standIn().gatewayUrl().replace("gateurl", "missing"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher's request runs in the background, so this pumps the looper until any dialog
        // has been shown.
        TestSupport.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_msg),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The condition is already true, so this only idles the main looper once and lets work
        // posted by the button click run before finishing is checked.
        TestSupport.waitFor("the launcher to end", () -> true);
        assertTrue(splash.isFinishing());
    }
}
