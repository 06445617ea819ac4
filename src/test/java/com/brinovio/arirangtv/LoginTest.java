/*
 * Walks the login flow from the settings section. Selecting drawer item 600 brings up the
 * SettingFragment, whose login row starts the login screen for a result, and that intent is reused
 * to build real LoginActivity instances. Each attempt fills both fields, clears earlier toasts and
 * waits for a new one, so the toast shows that the server answered. The steps run as unknown id,
 * wrong password, success, then a second success with auto-login unticked. Login state lives in
 * the BrinovioAPI and Setting singletons, so later steps see what earlier ones stored.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brinovio.arirangtv.common.LoginActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen checks id and password with the server and stores them for auto-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static void login(LoginActivity screen, String id, String pass) {
        ((EditText) screen.findViewById(R.id.et_id)).setText(id);
        ((EditText) screen.findViewById(R.id.et_password)).setText(pass);
        // Reset first, else the toast from the previous attempt would end the wait at once and the
        // assertion would read the old message.
        ShadowToast.reset();
        screen.findViewById(R.id.bt_login).performClick();
        TestSupport.waitFor("the login answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void loginChecksIdAndPasswordAndStoresThemForAutoLogin() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        // Selects item 600 directly instead of tapping a row, then settles the drawer so the
        // SettingFragment has a view to search.
        main.onNavigationDrawerItemSelected(600, 0);
        TestSupport.settleDrawer(main);
        main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView()
                .findViewById(R.id.ll_login).performClick();
        // The same intent builds both login screens below, so both run with the caller's original
        // extras.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        login(screen, "nobody", "secret1");
        assertEquals(screen.getString(R.string.err_login_id_msg), ShadowToast.getTextOfLatestToast());
        login(screen, "tester", "wrong");
        assertEquals(screen.getString(R.string.err_login_pass_msg), ShadowToast.getTextOfLatestToast());
        // After both failures the screen stays open and BrinovioAPI reports no login.
        assertFalse(screen.isFinishing());
        assertFalse(BrinovioAPI.INSTANCE.isLogin());

        login(screen, "viewer", "watch22");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The logged-in id goes back to the caller in the result intent under EXTRA_ID.
        assertEquals("viewer", shadowOf(screen).getResultIntent().getStringExtra(LoginActivity.EXTRA_ID));
        assertTrue(BrinovioAPI.INSTANCE.isLogin());
        assertEquals("viewer", Setting.INSTANCE.getId());
        assertEquals("watch22", Setting.INSTANCE.getPass());

        // Unticking auto-login on the next login ends it and forgets the stored id and password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((CheckBox) again.findViewById(R.id.cb_auto_login)).setChecked(false);
        // Same id and password as before, so the only difference from the first success is the
        // unticked box.
        login(again, "viewer", "watch22");
        assertTrue(again.isFinishing());
        // Stored id and password are now empty strings, not the earlier values.
        assertFalse(Setting.INSTANCE.isAutoLogin());
        assertEquals("", Setting.INSTANCE.getId());
        assertEquals("", Setting.INSTANCE.getPass());
    }
}
