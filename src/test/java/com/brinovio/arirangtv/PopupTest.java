/*
 * Tests the daily popup that the main screen shows on start, and how MainParser turns popup and
 * banner documents into BrinovioAPI flags. openMain launches a fresh main activity and returns the
 * popup only if this launch showed a new dialog. tapImage taps the popup image and returns the
 * intent of whatever activity that started. The first test covers the program link and the "don't
 * show today" check box, which is stored in shared preferences. The second test serves each
 * document from a local HttpServer; the handler always answers with the current value of the doc
 * field, so each serve() call changes what the next parse reads.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.onair.OnAirActivity;
import com.brinovio.arirangtv.parser.MainParser;
import com.brinovio.arirangtv.program.ProgramActivity;
import com.brinovio.arirangtv.view.popupview;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The daily popup on the main screen, its links and "don't show today". */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /**
     * Counting shown dialogs before and after the launch separates a new popup from one left over
     * from an earlier launch; a null result means this launch showed no popup.
     */
    private static Dialog openMain() {
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(BrinovioTVActivity.class).setup();
        return ShadowDialog.getShownDialogs().size() > before ? ShadowDialog.getLatestDialog() : null;
    }

    /**
     * The assertion requires the tap to close the popup. The return value is the next activity
     * start recorded for the whole application, or null if there was none.
     */
    private static Intent tapImage(Dialog popup) {
        popup.findViewById(R.id.popupimg).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void popupLinksToProgramAndStaysClosedTodayWhenTicked() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof popupview && popup.isShowing());
        ImageView image = (ImageView) popup.findViewById(R.id.popupimg);
        // The image counts as loaded only once its drawable is a BitmapDrawable that holds a
        // bitmap.
        TestSupport.waitFor("the popup image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

        Intent program = tapImage(popup);
        assertEquals(ProgramActivity.class.getName(), program.getComponent().getClassName());
        // The expected address is the gateway address with its "/api/gateurl_tv_pad.xml" ending
        // cut off, followed by the program detail path for P001.
        assertEquals(TestSupport.standIn().gatewayUrl().replace("/api/gateurl_tv_pad.xml", "")
                + "/API/TV/Show_Detail.asp?Prog_Code=P001", program.getStringExtra("program_url"));

        // Closed without the tick: it shows again; closed with it: not again today.
        popup = openMain();
        // Closing with the button alone stores nothing, so the next launch shows the popup again.
        popup.findViewById(R.id.imgbtn).performClick();
        assertFalse(popup.isShowing());
        popup = openMain();
        ((CheckBox) popup.findViewById(R.id.check1)).setChecked(true);
        popup.findViewById(R.id.imgbtn).performClick();
        // With the box ticked, closing stores today's date in yyyy-MM-dd form under "popup_date"
        // in the "aring" preferences, and a launch on the same day then shows no popup.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                main.getSharedPreferences("aring", 0).getString("popup_date", ""));
        assertNull(openMain());
    }

    /**
     * server stays null in the first test, which is why stopServer checks it before stopping.
     */
    private HttpServer server;
    private String doc;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A popup or banner document, as the addresses main_popup and main_banner2019 answer. */
    private void serve(String root, String service, String status, String image, String link) {
        // root is "Popup" or "Banner". status becomes LINK_STATUS, which decides what tapping the
        // image opens.
        doc = "<" + root + ">\n<SERVICE_CHK>" + service + "</SERVICE_CHK>\n<IMAGE_URL>" + image
                + "</IMAGE_URL>\n<LINK_URL_Android>" + link + "</LINK_URL_Android>\n<LINK_STATUS>" + status
                + "</LINK_STATUS>\n</" + root + ">\n";
    }

    @Test
    public void documentFlagsAndLinkStatusesDriveThePopup() throws Exception {
        TestSupport.startApp();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = doc.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The same address serves as document, image and link, so the image request gets XML back
        // instead of a picture.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.xml";
        BrinovioAPI api = BrinovioAPI.INSTANCE;

        // The image address gives no image here; the popup still shows and links.
        serve("Popup", "oN", "4", url, url);
        api.setPopupOn("OFF");
        assertTrue(new MainParser().popupViewRun(url, null));
        assertTrue(api.getPopupOn());
        // With link status "4" the image opens OnAirActivity, whatever address the link holds.
        assertEquals(OnAirActivity.class.getName(), tapImage(openMain()).getComponent().getClassName());

        // Link status "2" opens the link address with ACTION_VIEW.
        serve("Popup", "ON", "2", url, "http://example.org/ad");
        assertTrue(new MainParser().popupViewRun(url, null));
        Intent view = tapImage(openMain());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/ad", view.getDataString());

        // "OFF" clears the flag, and the next launch shows no popup at all.
        serve("Popup", "OFF", "1", url, url);
        assertTrue(new MainParser().popupViewRun(url, null));
        assertFalse(api.getPopupOn());
        assertNull(openMain());

        // The banner flag follows the same rule: "on" sets it, while "ONN" does not, so extra
        // letters are not accepted.
        serve("Banner", "on", "2", url, url);
        assertTrue(new MainParser().bannerRun(url, null));
        assertTrue(api.getBannerOn());
        serve("Banner", "ONN", "2", url, url);
        assertTrue(new MainParser().bannerRun(url, null));
        assertFalse(api.getBannerOn());
    }
}
