/*
 * Checks under Robolectric that Setting's login and notice values come back after the singleton is
 * initialized again. The id and password should come back only when auto-login was asked for.
 * Logging out should clear them but keep the auto-login flag, and a notice value should count as
 * unread until that same value is stored.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: Setting's auto-login, logout and unread-notice rules, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    /**
     * Initializes the shared singleton again from the application, as a restart would, so the
     * checks after each call see what initialize rebuilds and not only what the setters left in
     * memory.
     */
    private static Setting restarted() {
        Setting.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        return Setting.INSTANCE;
    }

    @Test
    public void autoLoginAndLogoutRules() {
        Setting setting = Setting.INSTANCE;
        // Turns auto-login off first so the first save starts from a known flag, whatever an
        // earlier test left behind.
        setting.setAutoLogin(false);
        setting.setAutoLogIn("tester", "secret1", false);
        // With the flag passed as false, the id is expected back as an empty string after the
        // restart, so it was not kept.
        assertEquals("", restarted().getId());
        assertFalse(setting.isAutoLogin());

        setting.setAutoLogIn("tester", "secret1", true);
        assertEquals("tester", restarted().getId());
        assertEquals("secret1", setting.getPass());
        assertTrue(setting.isAutoLogin());

        // Marks the API as logged in first, so the next assertion shows that setLogout itself
        // clears it.
        BrinovioAPI.INSTANCE.setLogin(true);
        setting.setLogout();
        assertFalse(BrinovioAPI.INSTANCE.isLogin());
        assertEquals("", restarted().getId());
        assertEquals("", setting.getPass());
        // Logout clears the stored id and password but leaves the auto-login choice as it was.
        assertTrue(setting.isAutoLogin());

        setting.setAutoLogIn("viewer", "watch22", true);
        // Turning auto-login off after credentials were saved is expected to drop them as well,
        // not just the flag.
        setting.setAutoLogin(false);
        assertEquals("", restarted().getId());
        assertEquals("", setting.getPass());
        assertFalse(setting.isAutoLogin());
    }

    @Test
    public void noticeIsUnreadUntilItsDateIsStored() {
        Setting setting = restarted();
        // A value that was never stored counts as unread.
        assertTrue(setting.isUnReadNotice(20261201L));
        setting.setNoticeDate(20261201L);
        assertFalse(restarted().isUnReadNotice(20261201L));
        // Storing one value does not mark a different value as read.
        assertTrue(setting.isUnReadNotice(20261202L));
    }
}
