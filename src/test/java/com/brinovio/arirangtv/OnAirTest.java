/*
 * Tests the live stream screen opened from the main toolbar's ON-AIR item, with the network state
 * set before the screen is built. On wifi the video plays from an address derived from the gateway
 * URL. A touch shows a controller titled ON-AIR with a disabled seek bar, and after four idle
 * seconds the controller is gone and the system UI flags are set again. With only mobile data a
 * dialog asks first and its answer decides between playing and finishing. With no network an error
 * dialog's neutral button finishes. Headset broadcasts and stop and restart cycles check pausing
 * and resuming.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinovio.arirangtv.onair.OnAirActivity;
import com.brinovio.arirangtv.util.BrinovioUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The live stream with its controller, by network, paused when a headset is unplugged. */
@RunWith(RobolectricTestRunner.class)
public class OnAirTest {

    /** Taps ON-AIR in the main screen's toolbar and opens the screen it asks for. */
    private static OnAirActivity openOnAir(boolean wifi, boolean mobileData) throws Exception {
        // The network is set after the toolbar's intent is taken but before the screen is built,
        // so the screen sees the chosen state during setup.
        BrinovioTVActivity main = TestSupport.startApp();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tb_global);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_onair));
        Intent intent = shadowOf(main).getNextStartedActivity();
        TestSupport.setNetwork(wifi, mobileData);
        return Robolectric.buildActivity(OnAirActivity.class, intent).setup().get();
    }

    /**
     * Clicks a button of the newest dialog, then idles the main looper so that button's effects
     * are visible to the next assertion.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiPlaysWithControllerAndHeadsetUnplugPauses() throws Exception {
        OnAirActivity onAir = openOnAir(true, false);
        VideoView video = (VideoView) onAir.findViewById(R.id.vv_onair);
        // The stream address is the gateway URL with /api/gateurl_tv_pad.xml replaced by
        // /Live/onair.m3u8.
        assertEquals(TestSupport.standIn().gatewayUrl().replace("/api/gateurl_tv_pad.xml", "/Live/onair.m3u8"),
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        View decor = onAir.getWindow().getDecorView();
        // Flags are cleared first, so the later check shows that the screen set them again itself.
        decor.setSystemUiVisibility(0);
        // A touch down at (1, 1) brings up the controller inside the video container.
        onAir.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        View container = onAir.findViewById(R.id.fl_video_container);
        TextView title = (TextView) container.findViewById(R.id.tv_vod_title);
        assertEquals("ON-AIR", title.getText().toString());
        assertFalse(container.findViewById(R.id.sb_progress).isEnabled());
        Button playPause = (Button) container.findViewById(R.id.bt_play_pause);
        playPause.performClick();
        assertFalse(video.isPlaying());
        assertEquals("Play", playPause.getText().toString());
        playPause.performClick();
        assertTrue(video.isPlaying());

        // After four seconds of idle time the controller's title view is no longer in the
        // container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(container.findViewById(R.id.tv_vod_title));
        assertEquals(BrinovioUtil.getSystemViewUIFlag(), decor.getSystemUiVisibility());

        // State 1 is a plug-in and leaves playback running; state 0, an unplug, pauses it.
        onAir.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        onAir.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());

        // Touch again to bring the hidden controller back, then its close button finishes the
        // screen.
        onAir.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        container.findViewById(R.id.bt_close).performClick();
        assertTrue(onAir.isFinishing());
    }

    @Test
    public void playsAgainWhenTheScreenComesBack() throws Exception {
        // Opened once through the toolbar only to set wifi; the screen under test is then built
        // without an intent.
        openOnAir(true, false).finish();
        ActivityController<OnAirActivity> screen = Robolectric.buildActivity(OnAirActivity.class).setup();
        VideoView video = (VideoView) screen.get().findViewById(R.id.vv_onair);
        // Stopping pauses the video, and restart through resume plays it again.
        screen.pause().stop();
        assertFalse(video.isPlaying());
        screen.restart().start().resume();
        assertTrue(video.isPlaying());
    }

    @Test
    public void mobileDataAsksFirstAndNoNetworkEnds() throws Exception {
        // With mobile data only, the mobile_msg dialog appears and nothing plays until the
        // positive button.
        OnAirActivity onAir = openOnAir(false, true);
        VideoView video = (VideoView) onAir.findViewById(R.id.vv_onair);
        assertEquals(onAir.getString(R.string.mobile_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(video.isPlaying());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(video.isPlaying());
        assertFalse(onAir.isFinishing());

        // A fresh screen on the same network: the negative button finishes it instead.
        onAir = Robolectric.buildActivity(OnAirActivity.class).setup().get();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(onAir.isFinishing());

        // With no network, the network_error_msg dialog appears and the screen stays open until
        // the neutral button.
        TestSupport.setNetwork(false, false);
        onAir = Robolectric.buildActivity(OnAirActivity.class).setup().get();
        assertEquals(onAir.getString(R.string.network_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(onAir.isFinishing());
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(onAir.isFinishing());
    }
}
