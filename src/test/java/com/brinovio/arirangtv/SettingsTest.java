/*
 * Drives the settings screen on top of the main activity that TestSupport.startApp opens. It first
 * checks the logged-out labels and the unread-notice badge, and that opening the notice clears the
 * badge. It then checks the web pages and their titles, also after a recreate, and the share mail
 * and social links. Finally it checks that both switches persist through Setting.initialize, then
 * runs a login and logout round trip. Robolectric does not launch the started activities; each one
 * is taken from the shadow's started-activity queue, built by hand where needed, and its result is
 * fed back to the main activity.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovio.arirangtv.common.LoginActivity;
import com.brinovio.arirangtv.common.WebActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen shows the login state, keeps its switches and opens its pages and links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Setting row is taken as the last child of the drawer menu, so this breaks if another row
     * is added after it.
     */
    private static TextView settingRow(BrinovioTVActivity main) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.ll_drawer_menu);
        return (TextView) rows.getChildAt(rows.getChildCount() - 1);
    }

    /**
     * Clicks a view on the settings screen and returns the Intent the main activity started.
     * getNextStartedActivity removes that Intent from the queue, or gives null if nothing was
     * started, so each call sees only its own click.
     */
    private static Intent tap(BrinovioTVActivity main, View settings, int id) {
        settings.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsShowStateKeepSwitchesAndOpenPages() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        // Opens the settings section through the same callback the drawer uses. settleDrawer lets
        // the drawer's slide finish before the fragment's view is looked up by its tag.
        main.onNavigationDrawerItemSelected(600, 0);
        TestSupport.settleDrawer(main);
        View settings = main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();

        assertEquals("Not logged in", ((TextView) settings.findViewById(R.id.tv_login)).getText().toString());
        assertTrue(settings.findViewById(R.id.bt_update).isEnabled());

        // the notice: badge on the screen and on the drawer's Setting row until it is opened
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_new).getVisibility());
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the row shows its
        // unread badge.
        assertNotNull(settingRow(main).getCompoundDrawables()[2]);
        Intent notice = tap(main, settings, R.id.ll_notice);
        assertEquals(BrinovioAPI.INSTANCE.getNoticeUrl(), notice.getStringExtra("url"));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.iv_new).getVisibility());
        assertNull(settingRow(main).getCompoundDrawables()[2]);
        // Opening the notice is expected to store its value, so the same value no longer counts as
        // unread.
        assertFalse(Setting.INSTANCE.isUnReadNotice(20261201L));

        // The captured Intent is started by hand, because Robolectric only records it; this checks
        // that WebActivity loads the URL and shows the title from its extras.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, notice).setup().get();
        assertEquals(notice.getStringExtra("url"),
                shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals("Notice", ((TextView) web.findViewById(R.id.tv_topbar_title)).getText().toString());
        // recreate() tears the activity down and builds it again, as a rotation does, so the URL
        // and title must survive that rebuild.
        WebActivity turned = Robolectric.buildActivity(WebActivity.class, notice).setup().recreate().get();
        assertEquals(notice.getStringExtra("url"),
                shadowOf((WebView) turned.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals("Notice", ((TextView) turned.findViewById(R.id.tv_topbar_title)).getText().toString());

        Intent terms = tap(main, settings, R.id.tv_terms);
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(BrinovioAPI.INSTANCE.getTermsUrl(), terms.getStringExtra("url"));
        assertEquals("Terms of Use", terms.getStringExtra("title"));
        assertEquals(BrinovioAPI.INSTANCE.getPrivacyUrl(), tap(main, settings, R.id.tv_privacy).getStringExtra("url"));
        assertEquals(BrinovioAPI.INSTANCE.getAboutUrl(), tap(main, settings, R.id.tv_about).getStringExtra("url"));

        Intent email = tap(main, settings, R.id.tv_email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The "Network: Wifi" line follows from startApp's setNetwork(true, false).
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Network: Wifi"));
        BrinovioAPI api = BrinovioAPI.INSTANCE;
        // The two arrays are parallel: the view at index i must open the URL at index i with
        // ACTION_VIEW.
        int[] links = {R.id.iv_facebook, R.id.iv_twitter, R.id.iv_insta, R.id.iv_youtube, R.id.iv_naver};
        String[] urls = {api.getFacebookUrl(), api.getTwitterUrl(), api.getInstaUrl(), api.getYoutubeUrl(), api.getNaverTV()};
        for (int i = 0; i < links.length; i++) {
            Intent link = tap(main, settings, links[i]);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }

        // the switches are stored and survive a restart of the settings
        settings.findViewById(R.id.cb_wifi_only).performClick();
        settings.findViewById(R.id.cb_auto_login).performClick();
        // Initializing Setting again reads the switches back from storage, which shows the clicks
        // were saved and not only shown.
        Setting.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        assertTrue(Setting.INSTANCE.isWifiOnly());
        assertFalse(Setting.INSTANCE.isAutoLogin());

        // login: the row opens the login screen, and the labels follow its result
        settings.findViewById(R.id.ll_login).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        // When a fragment starts an activity for result through its activity, the upper bits of
        // the request code can carry fragment bookkeeping. Masking with 0xffff keeps the low 16
        // bits the fragment asked for, 205 here.
        assertEquals(205, forLogin.requestCode & 0xffff);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_id)).setText("tester");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        // Ticks auto-login on the login screen before submitting.
        login.findViewById(R.id.cb_auto_login).performClick();
        login.findViewById(R.id.bt_login).performClick();
        // The login request runs off the main thread against the local server, so the test pumps
        // the main looper until the login screen finishes.
        TestSupport.waitFor("the login", login::isFinishing);
        // Robolectric does not pass results between activities by itself, so the login's result
        // code and data are handed to the main activity by hand; the labels below expect that
        // result to reach the settings screen.
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("Logged in", ((TextView) settings.findViewById(R.id.tv_login)).getText().toString());
        assertEquals("tester", ((TextView) settings.findViewById(R.id.tv_login_id)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_login_id).getVisibility());

        // tapping the row again logs out; coming back without a login shows it
        settings.findViewById(R.id.ll_login).performClick();
        // A second tap while logged in still starts the login screen, and that start is taken from
        // the queue here.
        forLogin = shadowOf(main).getNextStartedActivityForResult();
        // The logout has already happened on the tap, before any result comes back.
        assertFalse(BrinovioAPI.INSTANCE.isLogin());
        // Answering with RESULT_CANCELED and no data stands for backing out of the login screen,
        // which must leave the logged-out labels.
        shadowOf(main).receiveResult(forLogin.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Not logged in", ((TextView) settings.findViewById(R.id.tv_login)).getText().toString());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.tv_login_id).getVisibility());
    }
}
