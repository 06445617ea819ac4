/*
 * Each test starts the app, opens a detail screen from the home list through the intent the tap
 * started, and waits until the title is filled. The news test checks the title, date, image, page
 * address, the save toggle against the database, the share chooser and playback on the network in
 * effect at that point. The video test steps through no network, mobile data with Wi-Fi only, and
 * mobile data with the confirmation dialog, using TestSupport.setNetwork and the Setting
 * singleton.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.db.DBMgr;
import com.brinovio.arirangtv.util.Setting;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The detail screen shows a news item or video, plays it by network, saves and shares it. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Taps the Home headline or the first latest episode and opens the detail screen it asks for. */
    private static DetailActivity openFromHome(BrinovioTVActivity main, boolean headline) {
        ViewGroup home = (ViewGroup) main.findViewById(R.id.ll_home_list);
        TestSupport.waitFor("the home lists", () -> home.getChildCount() >= 6);
        if (headline) {
            main.findViewById(R.id.ll_home_headline).performClick();
        } else {
            // Taps the first cell in the first row of the tg_list grid.
            ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tg_list)).getChildAt(0);
            row.getChildAt(0).performClick();
        }
        // Under Robolectric the tap only records the intent, so the activity is built from it here
        // and receives the extras the main screen sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_detail_title);
        // The title is set only in showDetail, which runs after the background parse has finished.
        TestSupport.waitFor("the detail", () -> title.getText().length() > 0);
        return detail;
    }

    private static boolean hasBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int icon(DetailActivity detail) {
        // Compares by the drawable resource id the image was created from, which tells which save
        // icon is shown.
        return shadowOf(((ImageView) detail.findViewById(R.id.iv_detail_save)).getDrawable()).getCreatedFromResId();
    }

    private static String lastDialogMessage() {
        // Reads the newest alert dialog, so each check sees the dialog opened by the tap just
        // before it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void newsDetailShowsPlaysSavesAndShares() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        // The host is the gateway URL without its API path; the page, share and video addresses
        // below are built on it.
        String host = TestSupport.standIn().gatewayUrl().replace("/api/gateurl_tv_pad.xml", "");
        DetailActivity detail = openFromHome(main, true);

        assertEquals("President outlines priorities for the coming year", text(detail, R.id.tv_detail_title));
        assertEquals("2026-11-30 18:05", text(detail, R.id.tv_detail_date));
        NetworkImageView image = (NetworkImageView) detail.findViewById(R.id.iv_detail_image);
        TestSupport.waitFor("the image", () -> hasBitmap(image));
        assertEquals(host + "/Mobile/News/View.asp?Key=N1012",
                shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());

        // The save icon starts off, turns on after one tap and off after a second, with the
        // database agreeing at each step under type 1 and key N1012.
        assertEquals(R.drawable.icon_saved, icon(detail));
        detail.findViewById(R.id.iv_detail_save).performClick();
        assertTrue(DBMgr.INSTANCE.isSavedItem(1, "N1012"));
        assertEquals(R.drawable.icon_saved_on, icon(detail));
        detail.findViewById(R.id.iv_detail_save).performClick();
        assertFalse(DBMgr.INSTANCE.isSavedItem(1, "N1012"));
        assertEquals(R.drawable.icon_saved, icon(detail));

        detail.findViewById(R.id.bt_detail_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the same address the web view loaded.
        assertEquals(host + "/Mobile/News/View.asp?Key=N1012", send.getStringExtra(Intent.EXTRA_TEXT));

        VideoView video = (VideoView) detail.findViewById(R.id.vv_detail);
        // This play needs no dialog, which in checkPlay happens only on the Wi-Fi branch.
        detail.findViewById(R.id.bt_detail_play).performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(host + "/VOD/news/N1012.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The controller is attached inside the video frame and shows the item title.
        assertTrue(TestSupport.texts(detail.findViewById(R.id.fl_detail_video))
                .contains("President outlines priorities for the coming year"));
    }

    @Test
    public void videoDetailAsksOnMobileDataAndRefusesWithWifiOnly() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        DetailActivity detail = openFromHome(main, false);
        assertEquals("Stage Lights Live: Dance Night", text(detail, R.id.tv_detail_title));
        detail.findViewById(R.id.iv_detail_save).performClick();
        // Video items are stored under type 2.
        assertTrue(DBMgr.INSTANCE.isSavedItem(2, "V0404"));

        VideoView video = (VideoView) detail.findViewById(R.id.vv_detail);
        // With both flags false the network error dialog follows, so neither connection counts as
        // up.
        TestSupport.setNetwork(false, false);
        detail.findViewById(R.id.bt_detail_play).performClick();
        assertEquals(detail.getString(R.string.network_error_msg), lastDialogMessage());
        assertFalse(video.isPlaying());

        // Mobile data without Wi-Fi: with Wi-Fi only set, the refusal dialog appears, and its
        // negative button leaves the video stopped.
        TestSupport.setNetwork(false, true);
        Setting.INSTANCE.setWifiOnly(true);
        detail.findViewById(R.id.bt_detail_play).performClick();
        assertEquals(detail.getString(R.string.wifi_only_msg), lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(video.isPlaying());

        // With Wi-Fi only off the question dialog appears, and nothing plays until its positive
        // button is pressed.
        Setting.INSTANCE.setWifiOnly(false);
        detail.findViewById(R.id.bt_detail_play).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.mobile_msg), lastDialogMessage());
        assertFalse(video.isPlaying());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        // Shows items play from the vod path rather than the news path.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/VOD/vod/V0404.mp4"));
    }
}
