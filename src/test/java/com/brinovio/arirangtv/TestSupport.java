package com.brinovio.arirangtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.db.DBMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.BroadcasterStandIn;

/**
 * Shared by the tests: the broadcaster stand-in on a free port, the device's network, waiting for
 * background loads, and starting the app from its launcher.
 */
public final class TestSupport {
    private static BroadcasterStandIn standIn;

    private TestSupport() {}

    /**
     * Starts the stand-in once. The gateway setting points at it, and the proxy setting sends the
     * app's fixed broadcaster addresses (the schedule's program links) to it as well.
     */
    public static BroadcasterStandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = BroadcasterStandIn.start(0, new File("stubs/server/catalogue.xml"));
        }
        System.setProperty("brinovio.gateway", standIn.gatewayUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
        return standIn;
    }

    /** Each test has a new app and data folder; DBMgr keeps its first helper, so it is renewed. */
    public static void freshState() throws Exception {
        Field helper = DBMgr.class.getDeclaredField("mDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        DBMgr.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        BrinovioAPI.INSTANCE.setLogin(false);
    }

    public static void setNetwork(boolean wifi, boolean mobileData) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDataState(mobileData ? TelephonyManager.DATA_CONNECTED : TelephonyManager.DATA_DISCONNECTED);
    }

    /**
     * Runs the main looper until the condition holds; background loads run on real threads. The
     * looper's clock moves on with the wait, so delayed posts (Volley's image delivery) run too.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the drawer's slide finish. The host draws no frames, so the frames' scroll step is run
     * here while the clock moves on.
     */
    public static void settleDrawer(Activity activity) {
        View drawerLayout = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    /** Switches the main screen to a section as the drawer does; returns the section's view once made. */
    public static View openSection(BrinovioTVActivity main, int menuId, int subMenuIndex, String tag) {
        main.onNavigationDrawerItemSelected(menuId, subMenuIndex);
        waitFor(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Scrolls a list to its last row and tells its scroll listener that the scroll stopped there,
     * as the end of a fling or drag does.
     */
    public static void scrollToEnd(AbsListView list) {
        waitFor("the list's end", () -> {
            list.scrollListBy(list.getHeight());
            return !list.canScrollVertically(1);
        });
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Starts the launcher as the user does, on Wi-Fi, and opens the main screen it starts. */
    public static BrinovioTVActivity startApp() throws Exception {
        return startAppScreen().get();
    }

    /** The same, with the main screen's controller, to move the screen through its life cycle. */
    public static ActivityController<BrinovioTVActivity> startAppScreen() throws Exception {
        standIn();
        freshState();
        setNetwork(true, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the launcher to open the main screen", () -> splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(BrinovioTVActivity.class, main).setup();
    }

    /** Texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
