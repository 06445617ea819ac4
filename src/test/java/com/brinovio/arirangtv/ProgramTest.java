/*
 * Tests ProgramActivity as it is opened from the single row of the shows list: the header, the
 * paged play list, opening an episode, the About and Message tabs, and signing in before writing a
 * message. drama opens the shows section and taps one cell of that row, which picks the program,
 * and returns the resulting intent. Two tests capture background tasks in a list through
 * ShadowPausedAsyncTask.overrideExecutor. That lets the program's data arrive at chosen moments,
 * for example after the screen has stopped or been recreated.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.common.LoginActivity;
import com.brinovio.arirangtv.program.ProgramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A program's header, paged play list, About and Message tabs, and sign-in to write messages. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    /**
     * The tab page is found through its fragment's tag, so the tab must already exist; a missing
     * tag gives a NullPointerException.
     */
    private static WebView tabPage(ProgramActivity program, String tag) {
        return (WebView) program.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.wv_content);
    }

    /**
     * The shows list must hold exactly one row. llLeft opens "Harbor Lights" and llRight opens
     * "The Quiet Orchard", as the tests assert.
     */
    private static Intent drama(int cell) throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        View shows = TestSupport.openSection(main, 300, 0, "ShowListFragment");
        ListView showList = (ListView) shows.findViewById(R.id.lv_list);
        TestSupport.waitFor("the programs", () -> showList.getChildCount() == 1);
        showList.getChildAt(0).findViewById(cell).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void programPagesPlayListAndSignsInForMessages() throws Exception {
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, drama(R.id.llLeft)).setup().get();
        TestSupport.waitFor("the play list", () -> program.getSupportFragmentManager().findFragmentByTag("tag_playlist") != null
                && TestSupport.texts(program.findViewById(R.id.lv_play_list)).contains("Harbor Lights Episode 4"));

        ListView list = (ListView) program.findViewById(R.id.lv_play_list);
        assertEquals("Harbor Lights", ((TextView) program.findViewById(R.id.tv_topbar_title)).getText().toString());
        assertEquals("Mon-Tue 21:00", ((TextView) list.findViewById(R.id.tv_program_date)).getText().toString());
        assertEquals(View.GONE, program.findViewById(R.id.fl_loading).getVisibility());
        assertEquals(2, list.getAdapter().getCount() - 2);   // 3 episodes in rows of two, less header and footer

        // Each scroll to the end loads the next page: 3 episodes fill 2 rows, then 3 rows, then 4.
        // The third scroll comes after the last page, so it must add nothing, and the footer's
        // logo shows.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor("the second page", () -> list.getAdapter().getCount() - 2 == 3);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor("the last page", () -> list.getAdapter().getCount() - 2 == 4);
        TestSupport.scrollToEnd(list);
        assertTrue(TestSupport.texts(list).contains("Harbor Lights Episode 1"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivUmmawaLogo).getVisibility());

        // The second-to-last child is the last episode row, just above the footer. Its left cell
        // opens episode V0101 as detail type 2.
        list.getChildAt(list.getChildCount() - 2).findViewById(R.id.llLeft).performClick();
        Intent detail = shadowOf(program).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("detail_type", 0));
        assertTrue(detail.getStringExtra("detail_url").endsWith("VOD_Detail.asp?Key=V0101"));

        program.findViewById(R.id.tv_about).performClick();
        TestSupport.waitFor("the About tab", () -> program.getSupportFragmentManager().findFragmentByTag("tag_about").isVisible());
        assertTrue(shadowOf(tabPage(program, "tag_about")).getLastLoadedUrl().endsWith("Program_About.asp?Prog_Code=P001"));

        program.findViewById(R.id.tv_message).performClick();
        WebView messages = tabPage(program, "tag_message");
        // No user is signed in yet, so User_ID is empty.
        assertTrue(shadowOf(messages).getLastLoadedUrl().endsWith("Program_Message.asp?Prog_Code=P001&User_ID="));
        // The write link is intercepted rather than loaded: the client returns true and starts
        // LoginActivity for a result.
        assertTrue(shadowOf(messages).getWebViewClient().shouldOverrideUrlLoading(messages, "http://tvmessage_write/"));
        ShadowActivity.IntentForResult ask = shadowOf(program).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), ask.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because FragmentActivity packs the requesting
        // fragment's index into the upper bits of the request code.
        assertEquals(205, ask.requestCode & 0xffff);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_id)).setText("tester");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        TestSupport.waitFor("the sign-in", login::isFinishing);
        // Robolectric does not pass results between activities, so the login result is handed to
        // the program by hand. The message page then reloads with the new user id.
        shadowOf(program).receiveResult(ask.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(messages).getLastLoadedUrl().endsWith("Program_Message.asp?Prog_Code=P001&User_ID=tester"));
    }

    @Test
    public void tabsTappedAndScreenLeftOrTurnedWhileTheProgramLoads() throws Exception {
        Intent intent = drama(R.id.llLeft);
        List<Runnable> held = new ArrayList<>();
        // From here on, background tasks are held in the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ProgramActivity> screen = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
        // Tapping a tab before any tabs exist must do nothing harmful.
        screen.get().findViewById(R.id.tv_about).performClick();   // no tabs yet
        screen.pause().saveInstanceState(new Bundle()).stop();     // left before the data came
        // The program's data arrives while the screen is stopped, and idling the main looper
        // delivers it.
        held.remove(0).run();
        ShadowLooper.idleMainLooper();
        screen.restart().start().resume();
        ViewGroup content = (ViewGroup) screen.get().findViewById(R.id.fl_content);
        // Once resumed, the screen has all three tab pages, with the play list showing.
        assertEquals(3, content.getChildCount());
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("tag_playlist").isVisible());

        // After recreation, each held task runs and is delivered before the next one starts, until
        // none remain.
        screen.recreate();                                          // turned
        while (!held.isEmpty()) {
            held.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
        content = (ViewGroup) screen.get().findViewById(R.id.fl_content);
        assertEquals(3, content.getChildCount());
        assertEquals("Harbor Lights", ((TextView) screen.get().findViewById(R.id.tv_topbar_title)).getText().toString());
    }

    @Test
    public void aboutPageFinishingBeforeItsHeaderImage() throws Exception {
        Intent intent = drama(R.id.llRight);
        // Background loads are held, so the play list does not fetch the header image first.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The first held task is the program's data. It runs before the About tab is opened, so
        // the tab has content to show.
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
        held.remove(0).run();   // the program's data
        ShadowLooper.idleMainLooper();
        program.findViewById(R.id.tv_about).performClick();
        ShadowLooper.idleMainLooper();
        View tab = program.getSupportFragmentManager().findFragmentByTag("tag_about").getView();
        WebView about = tabPage(program, "tag_about");
        String url = shadowOf(about).getLastLoadedUrl();

        // Robolectric's WebView loads nothing, so the page's start and finish events are sent by
        // hand.
        shadowOf(about).getWebViewClient().onPageStarted(about, url, null);
        shadowOf(about).getWebViewClient().onPageFinished(about, url);
        // Lays out again well within Volley's 100 ms image delivery delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("The Quiet Orchard", ((TextView) tab.findViewById(R.id.tv_program_title)).getText().toString());
        ImageView header = (ImageView) tab.findViewById(R.id.iv_program);
        // The header image must still arrive even though the page finished laying out before it.
        TestSupport.waitFor("the header image", () -> ((BitmapDrawable) header.getDrawable()).getBitmap() != null);
    }
}
