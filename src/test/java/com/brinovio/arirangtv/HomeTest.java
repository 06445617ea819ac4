/*
 * Checks the home screen once all seven sections have been added. These are the news block with a
 * headline and two rows of stories, the latest full, clips and most popular video grids, and the
 * two banners. Every tap goes through a helper that clicks a view and takes the next activity the
 * main screen started, so each assertion reads the intent from that one click. Detail intents are
 * checked by target class, by detail_type (1 for news, 2 for video in these checks) and by the
 * ending of detail_url.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.common.WebActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home shows the headline, top stories, video grids and both banners; each item opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees the next
     * start not yet read, here the one this click caused.
     */
    private static Intent tap(BrinovioTVActivity main, View view) {
        view.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The URL is compared by suffix because its host part comes from the configured server; the
     * full URL is the failure message, so a mismatch shows what was sent. A missing detail_type
     * reads as 0, which no check here expects.
     */
    private static void assertDetail(Intent intent, int type, String url) {
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("detail_type", 0));
        assertTrue(intent.getStringExtra("detail_url"), intent.getStringExtra("detail_url").endsWith(url));
    }

    /** The grid items of a home section, in order. */
    private static ViewGroup grid(ViewGroup home, int section) {
        // The tg_list view's first child holds the cells, so getChildAt(0) on the result is the
        // first cell; for example grid(home, 5) is the Most Popular grid, expected to hold five
        // cells.
        return (ViewGroup) ((ViewGroup) home.getChildAt(section).findViewById(R.id.tg_list)).getChildAt(0);
    }

    @Test
    public void homeShowsEverySectionAndOpensItsItems() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        ViewGroup home = (ViewGroup) main.findViewById(R.id.ll_home_list);
        // XML banner, news, image banner, latest full, clips, most popular, logo
        TestSupport.waitFor("the home sections", () -> home.getChildCount() == 7);

        // Section 1 is the news block; its headline must open N1012 as a news detail.
        View news = home.getChildAt(1);
        assertEquals("President outlines priorities for the coming year",
                ((TextView) news.findViewById(R.id.tv_headline_title)).getText().toString());
        assertDetail(tap(main, news.findViewById(R.id.ll_home_headline)), 1, "News_Detail.asp?Key=N1012");
        // Each story row has a left and a right item; row 1's texts read title then date for the
        // left item, then the same for the right.
        ViewGroup stories = (ViewGroup) news.findViewById(R.id.ll_home_news_list);
        assertEquals(2, stories.getChildCount());
        assertEquals(List.of("Cabinet approves plan to expand rural broadband", "2026-11-28 11:25",
                "Young director's film wins award at coastal festival", "2026-11-27 16:15"), TestSupport.texts(stories.getChildAt(1)));
        // Row 1's right item opens N1008 and row 0's left item opens N1011, tying each cell to its
        // own story key.
        assertDetail(tap(main, stories.getChildAt(1).findViewById(R.id.llRight)), 1, "News_Detail.asp?Key=N1008");
        assertDetail(tap(main, stories.getChildAt(0).findViewById(R.id.llLeft)), 1, "News_Detail.asp?Key=N1011");

        // Section 3 is latest full; the first text of its first cell is that show's title, and
        // cells open VOD_Detail with type 2.
        assertEquals("Stage Lights Live: Dance Night", TestSupport.texts(grid(home, 3).getChildAt(0)).get(0));
        assertDetail(tap(main, grid(home, 3).getChildAt(1)), 2, "VOD_Detail.asp?Key=V0106");
        // For clips and most popular, the first text of the whole section is the section heading.
        assertEquals("Clips", TestSupport.texts(home.getChildAt(4)).get(0));
        assertDetail(tap(main, grid(home, 4).getChildAt(0)), 2, "VOD_Detail.asp?Key=V0405");
        assertEquals("Most Popular", TestSupport.texts(home.getChildAt(5)).get(0));
        assertEquals(5, grid(home, 5).getChildCount());
        assertDetail(tap(main, grid(home, 5).getChildAt(2)), 2, "VOD_Detail.asp?Key=V0101");

        // Main_Banner: SERVICE_CHK ON shows it; LINK_STATUS 1 opens its page in the app.
        TestSupport.waitFor("the XML banner", () -> home.getChildAt(0).hasOnClickListeners());
        // The wait ends once the banner has a click listener, so by then its data has been applied
        // and its visibility can be checked.
        assertEquals(View.VISIBLE, home.getChildAt(0).getVisibility());
        Intent page = tap(main, home.getChildAt(0));
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/Mobile/aplus.html"));

        // main_banner2019: on, its image downloaded; LINK_STATUS 2 hands the link to a viewer.
        ImageView banner = (ImageView) home.getChildAt(2);
        // The image banner is a plain ImageView at index 2; waiting for a drawable means its
        // download finished before the tap.
        TestSupport.waitFor("the banner image", () -> banner.getDrawable() != null);
        Intent view = tap(main, banner);
        // Unlike the XML banner, this link leaves the app: the intent carries the page as data
        // instead of naming WebActivity.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/Mobile/aplus.html"));
    }
}
