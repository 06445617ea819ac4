package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.common.LoginActivity;
import com.brinovio.arirangtv.program.ProgramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 7: a program's header, paged play list, About and Message tabs, and sign-in to write messages. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    private static WebView tabPage(ProgramActivity program, String tag) {
        return (WebView) program.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.wv_content);
    }

    @Test
    public void programPagesPlayListAndSignsInForMessages() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        View shows = TestSupport.openSection(main, 300, 0, "ShowListFragment");
        ListView showList = (ListView) shows.findViewById(R.id.lv_list);
        TestSupport.waitFor("the programs", () -> showList.getChildCount() == 1);
        showList.getChildAt(0).findViewById(R.id.llLeft).performClick();
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the play list", () -> program.getSupportFragmentManager().findFragmentByTag("tag_playlist") != null
                && TestSupport.texts(program.findViewById(R.id.lv_play_list)).contains("Harbor Lights Episode 4"));

        ListView list = (ListView) program.findViewById(R.id.lv_play_list);
        assertEquals("Harbor Lights", ((TextView) program.findViewById(R.id.tv_topbar_title)).getText().toString());
        assertEquals("Mon-Tue 21:00", ((TextView) list.findViewById(R.id.tv_program_date)).getText().toString());
        assertEquals(View.GONE, program.findViewById(R.id.fl_loading).getVisibility());
        assertEquals(2, list.getAdapter().getCount() - 2);   // 3 episodes in rows of two, less header and footer

        TestSupport.scrollToEnd(list);
        TestSupport.waitFor("the second page", () -> list.getAdapter().getCount() - 2 == 3);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor("the last page", () -> list.getAdapter().getCount() - 2 == 4);
        TestSupport.scrollToEnd(list);
        assertTrue(TestSupport.texts(list).contains("Harbor Lights Episode 1"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivUmmawaLogo).getVisibility());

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
        assertTrue(shadowOf(messages).getLastLoadedUrl().endsWith("Program_Message.asp?Prog_Code=P001&User_ID="));
        assertTrue(shadowOf(messages).getWebViewClient().shouldOverrideUrlLoading(messages, "http://tvmessage_write/"));
        ShadowActivity.IntentForResult ask = shadowOf(program).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(205, ask.requestCode & 0xffff);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_id)).setText("tester");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        TestSupport.waitFor("the sign-in", login::isFinishing);
        shadowOf(program).receiveResult(ask.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(messages).getLastLoadedUrl().endsWith("Program_Message.asp?Prog_Code=P001&User_ID=tester"));
    }
}
