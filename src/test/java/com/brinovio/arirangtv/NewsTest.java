/*
 * Drives the news section under Robolectric. Drawer item 200 with index 0 opens the
 * NewsListFragment on Latest, whose list shows story rows between a header and a footer, with a
 * headline ViewPager and a category menu. Background loads are either left to run and awaited with
 * waitFor, or captured by overriding the paused AsyncTask executor and run one at a time. Holding
 * them lets a test decide when each result lands relative to pause, resume, a category change or
 * destroy. Row counts are the adapter count less two, so 2 means two story rows.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.news.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** News lists two per row, pages on at the end, with the Latest header pager and the category menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;   // less the header and the footer
    }

    /**
     * Clicks an item and checks that the activity it started is a news detail (type 1) whose URL
     * ends with the given key.
     */
    private static void assertOpens(BrinovioTVActivity main, View item, String key) {
        item.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("detail_type", 0));
        assertTrue(detail.getStringExtra("detail_url").endsWith("News_Detail.asp?Key=" + key));
    }

    @Test
    public void latestPagesOnWithHeaderAndMenuSelectsCategory() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        View news = TestSupport.openSection(main, 200, 0, "NewsListFragment");
        ListView list = (ListView) news.findViewById(R.id.lv_list);
        TextView title = (TextView) news.findViewById(R.id.tv_category_name);
        // Latest's first page fills two rows.
        TestSupport.waitFor("the first page", () -> rows(list) == 2);

        assertEquals("Latest", title.getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.ll_news_header).getVisibility());
        assertTrue(TestSupport.texts(list).contains("Traditional tea ceremony added to heritage list"));
        // Child 0 is the list header, so child 1 is the first story row; its right item must open
        // N1011.
        assertOpens(main, list.getChildAt(1).findViewById(R.id.llRight), "N1011");

        ViewPager pager = (ViewPager) news.findViewById(R.id.vp_news);
        // After the first page the header pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());
        // Selecting page 2 makes dot 2 the large dot and leaves dot 0 small.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.dot_l, shadowOf(((ImageView) news.findViewById(R.id.iv_dot2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot_s, shadowOf(((ImageView) news.findViewById(R.id.iv_dot0)).getDrawable()).getCreatedFromResId());
        // Only pages the pager has built are its children, so the page with that headline is
        // searched for and tapped only when found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (TestSupport.texts(pager.getChildAt(i)).contains("Rail operator adds late-night trains for the holidays")) {
                assertOpens(main, pager.getChildAt(i), "N1010");
            }
        }

        // Each scroll to the end requests the next page: rows go 2, then 4, then 6.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor("the second page", () -> rows(list) == 4);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor("the last page", () -> rows(list) == 6);
        // With the last page in, the header pager has grown to five pages.
        assertEquals(5, pager.getAdapter().getCount());
        // One more scroll at the end adds no rows, and the loading footer text is hidden.
        TestSupport.scrollToEnd(list);
        assertEquals(6, rows(list));
        assertTrue(TestSupport.texts(list).contains("Parliament opens winter session with budget debate"));
        assertEquals(View.GONE, news.findViewById(R.id.tvLoading).getVisibility());

        // The menu: the bar opens it, a row picks the category (red) and closes it.
        View menu = news.findViewById(R.id.rl_section_menu);
        // Tapping the bar shows the menu; tapping a row selects that index, turns its text red,
        // turns the others white and hides the menu.
        news.findViewById(R.id.rl_sections).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewGroup menuRows = (ViewGroup) news.findViewById(R.id.ll_sections_list);
        menuRows.getChildAt(1).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("Politics", title.getText().toString());
        assertEquals(main.getResources().getColor(R.color.main_color_red), ((TextView) menuRows.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) menuRows.getChildAt(0)).getCurrentTextColor());
        // On Politics the header is hidden.
        assertEquals(View.GONE, news.findViewById(R.id.ll_news_header).getVisibility());
        TestSupport.waitFor("the Politics list", () -> rows(list) == 2
                && TestSupport.texts(list).contains("Foreign ministers meet to discuss regional trade pact"));

        ((NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("NewsListFragment")).selectCategory(2);
        assertEquals("Culture", title.getText().toString());
        assertEquals(main.getResources().getColor(R.color.main_color_red), ((TextView) menuRows.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) menuRows.getChildAt(1)).getCurrentTextColor());
        TestSupport.waitFor("the Culture list", () -> TestSupport.texts(list).contains("Folk music festival draws record crowds in Riverside"));
    }

    /** Runs the held background loads, and those they start, with their results. */
    private static void runHeld(List<Runnable> held) {
        // Takes from the front so tasks run in queue order; idling the main looper after each
        // delivers its result, and any loads it starts join the list before the next pass.
        while (!held.isEmpty()) {
            held.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void latestKeepsItsPagesOnResumeAndHeaderFollowsNewHeadlines() throws Exception {
        ActivityController<BrinovioTVActivity> screen = TestSupport.startAppScreen();
        BrinovioTVActivity main = screen.get();
        View news = TestSupport.openSection(main, 200, 0, "NewsListFragment");
        ListView list = (ListView) news.findViewById(R.id.lv_list);
        ViewPager pager = (ViewPager) news.findViewById(R.id.vp_news);
        TestSupport.waitFor("the first page", () -> rows(list) == 2);
        List<Runnable> held = new ArrayList<>();
        // From here on background tasks are only queued, so the loads from pause and resume land
        // only when runHeld is called.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        screen.pause().resume();   // as on coming back from a detail screen
        runHeld(held);
        // Still two rows after the resume's loads ran, so a resume does not append the first page
        // a second time.
        assertEquals(2, rows(list));

        // Latest's headlines change on the server: its list address now answers with Culture's items.
        String listUrl = BrinovioAPI.INSTANCE.getNewsListUrl();
        // Replacing "Category=" with "Category=Code_12&Was=" makes the Latest request carry
        // Culture's code, with the old category value moved after Was=.
        BrinovioAPI.INSTANCE.setNewsListUrl(listUrl.replace("Category=", "Category=Code_12&Was="));
        ((NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("NewsListFragment")).selectCategory(0);
        runHeld(held);
        // Restored right after the held loads ran, so only this one reload used the altered
        // address.
        BrinovioAPI.INSTANCE.setNewsListUrl(listUrl);
        TestSupport.waitFor("the new list", () -> TestSupport.texts(list).contains("Young director's film wins award at coastal festival"));
        // The header's pages (the first two, around the first) show the first row's items.
        View firstRow = list.getChildAt(1);
        List<String> firstTwo = List.of(((TextView) firstRow.findViewById(R.id.tv_title)).getText().toString(),
                ((TextView) firstRow.findViewById(R.id.tv_title1)).getText().toString());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every built header page shows only titles that also appear in the first story row.
            assertTrue(firstTwo.containsAll(TestSupport.texts(pager.getChildAt(i))));
        }
    }

    @Test
    public void latestArrivingAfterTheAppClosed() throws Exception {
        ActivityController<BrinovioTVActivity> screen = TestSupport.startAppScreen();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        TestSupport.openSection(screen.get(), 200, 0, "NewsListFragment");
        // The screen is destroyed while its first loads are still held; runHeld then delivers them
        // afterwards, and the test passes if nothing throws.
        screen.pause().stop().destroy();
        runHeld(held);
    }

    @Test
    public void headerFollowsASmallerCategoryBackToLatest() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        View news = TestSupport.openSection(main, 200, 0, "NewsListFragment");
        ListView list = (ListView) news.findViewById(R.id.lv_list);
        ViewPager pager = (ViewPager) news.findViewById(R.id.vp_news);
        TestSupport.waitFor("the first page", () -> rows(list) == 2);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor("the second page", () -> rows(list) == 4);
        // Two pages loaded give the header five pages.
        assertEquals(5, pager.getAdapter().getCount());

        NewsListFragment fragment = (NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("NewsListFragment");
        fragment.selectCategory(1);   // Politics: 4 items on its first page
        TestSupport.waitFor("the Politics list", () -> TestSupport.texts(list).contains("Foreign ministers meet to discuss regional trade pact"));
        fragment.selectCategory(0);   // the header shows again before Latest's result is in
        // Idling first lets the switch back to Latest be processed before its list is awaited.
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor("the Latest list", () -> TestSupport.texts(list).contains("Traditional tea ceremony added to heritage list"));
        // Back on Latest with only its first page, the pager is back to four pages, not the five
        // it had before.
        assertEquals(4, pager.getAdapter().getCount());
    }
}
