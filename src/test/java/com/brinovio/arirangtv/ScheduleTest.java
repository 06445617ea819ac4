/*
 * Tests the schedule section: its WebView loads a schedule address built from the gateway address.
 * The test reads that page's HTML itself and hands its first href to the page's WebViewClient. The
 * client must start ProgramActivity with that link as program_url, and the program built from that
 * intent shows the expected title. A link outside the schedule's program links is also
 * intercepted, but it starts nothing.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinovio.arirangtv.program.ProgramActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The schedule page shows in a WebView; its program links open the program from the broadcaster. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void scheduleLinkOpensItsProgram() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        View schedule = TestSupport.openSection(main, 400, 0, "ScheduleFragment");
        WebView page = (WebView) schedule.findViewById(R.id.wv_schedule);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        // The page address is the gateway address with "/api/gateurl_tv_pad.xml" replaced by
        // "/Mobile/TV/APP_TVSchedule.asp".
        assertEquals(TestSupport.standIn().gatewayUrl().replace("/api/gateurl_tv_pad.xml", "/Mobile/TV/APP_TVSchedule.asp"), pageUrl);

        // The first program link on the page (06:00, Weekend Kitchen), as the WebView hands it on.
        String html;
        // Robolectric's WebView does not fetch pages, so the HTML is read straight from the same
        // address.
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first href in document order is taken; the page must contain at least one link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(link.group(1), intent.getStringExtra("program_url"));

        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
        // The loading overlay is hidden once the program's data has been shown.
        TestSupport.waitFor("the program", () -> program.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals("Weekend Kitchen", ((TextView) program.findViewById(R.id.tv_topbar_title)).getText().toString());

        // A link to anywhere else opens nothing and is not loaded.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/page.html"));
        // Returning true keeps the WebView from loading the address, and the null here shows that
        // no activity was started either.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
