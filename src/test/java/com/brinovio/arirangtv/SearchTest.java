/*
 * Tests search three ways. Through the UI: from the shows section, a too-short query gets a help
 * toast and "harbor" gives 7 videos and 1 news item. Those pages load in rows of two, and both
 * tabs open a detail. With a local HttpServer: a page request from the old query is held back, and
 * its late answer must not appear once a new query has started. Directly on SearchParser: page
 * counters, more-data flags and resets. The last two tests run MainParser first and then change
 * the video search address.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.common.SearchActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.parser.MainParser;
import com.brinovio.arirangtv.parser.SearchParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search finds news and videos, counts them, pages on and opens a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static String text(SearchActivity search, int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private static void search(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.et_search_input)).setText(query);
        search.findViewById(R.id.bt_search).performClick();
    }

    /** Rows of two in a list, without its footer. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - 1;
    }

    @Test
    public void searchFromShowsCountsPagesAndOpensResults() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        main.onNavigationDrawerItemSelected(300, 0);
        TestSupport.settleDrawer(main);
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView news = (ListView) search.findViewById(R.id.lv_news);
        ListView videos = (ListView) search.findViewById(R.id.lv_video);

        // A one-letter query shows only the help toast.
        search(search, "h");
        assertEquals(search.getString(R.string.search_help_msg), ShadowToast.getTextOfLatestToast());

        search(search, "harbor");
        TestSupport.waitFor("the counts", () -> text(search, R.id.tv_video_count).equals("7")
                && text(search, R.id.tv_news_count).equals("1") && videos.getChildCount() > 1);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.GONE, news.getVisibility());
        // The first page has 4 videos, which fill 2 rows; the second page adds 3 more, so 7 videos
        // fill 4 rows.
        assertEquals(2, rows(videos));

        // The right cell of the first row is video V0106.
        videos.getChildAt(0).findViewById(R.id.llRight).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("detail_url").endsWith("Key=V0106"));

        TestSupport.scrollToEnd(videos);
        TestSupport.waitFor("the second page", () -> rows(videos) == 4);
        TestSupport.scrollToEnd(videos);
        // Scrolling again after the last page must leave the row count at 4.
        TestSupport.waitFor("the list to settle", () -> true);
        assertEquals(4, rows(videos));

        // Switching tabs shows the news list and hides the video list.
        search.findViewById(R.id.ll_search_news_tab).performClick();
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(View.GONE, videos.getVisibility());
        TestSupport.waitFor("the news rows", () -> news.getChildCount() > 1);
        assertEquals(1, rows(news));
        news.getChildAt(0).findViewById(R.id.llLeft).performClick();
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("detail_url").endsWith("Key=N1006"));
    }

    @Test
    public void aNewQueryWhileAPageOfTheLastIsLoading() throws Exception {
        TestSupport.standIn();
        assertTrue(new MainParser().run(RuntimeEnvironment.getApplication()));
        // Video search here answers one item a page, "<query> <page>", of two pages; the first
        // second page asked for is held until released.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getQuery();
            // Takes the digits after "Page=" as the page number; for example,
            // "Page=2&Keyword=harbor" gives "2". The same query supplies the keyword, so each
            // answer's title reads like "harbor 2".
            String page = query.replaceAll(".*Page=(\\d+).*", "$1");
            // Only the first page-2 request waits for release, because asked is already zero for
            // any later one. That later request includes the page-2 request of the new query.
            if (page.equals("2") && asked.getCount() > 0) {
                asked.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            byte[] body = ("<ShowSearch><TotalPage>2</TotalPage><TotalRecord>2</TotalRecord><Playlist><vod_title>"
                    + query.replaceAll(".*Keyword=", "") + " " + page + "</vod_title></Playlist></ShowSearch>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Page= and Keyword= are left empty in this address; the handler reads both back from
        // whatever query arrives.
        BrinovioAPI.INSTANCE.setShowSearchUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/video?Page=&Keyword=");
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            ListView videos = (ListView) search.findViewById(R.id.lv_video);
            search.findViewById(R.id.ll_search_video_tab).performClick();
            search(search, "harbor");
            TestSupport.waitFor("the first page", () -> TestSupport.texts(videos).contains("harbor 1"));
            TestSupport.scrollToEnd(videos);
            // Waits until the old query's page-2 request is held on the server.
            assertTrue(asked.await(20, TimeUnit.SECONDS));

            // The new query starts while the old page is still pending, and the old answer is only
            // released after that, so it arrives late.
            search(search, "orchard");
            release.countDown();
            TestSupport.waitFor("the new query's first page", () -> TestSupport.texts(videos).contains("orchard 1"));
            assertFalse(TestSupport.texts(videos).contains("harbor 2"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** SearchParser: no text makes no request; page counters, more-data flags and reset. */
    @Test
    public void searchParserPagesAndResets() throws Exception {
        TestSupport.standIn();
        assertTrue(new MainParser().run(RuntimeEnvironment.getApplication()));
        SearchParser parser = new SearchParser();
        assertEquals(0, parser.getNewsSearchList().size());
        assertEquals(1, parser.getNewsCurrentPage());

        parser.setSearchText("harbor");
        // No page has been fetched yet, so there is no more data. Each get call then fetches the
        // next page: 4 videos, then 3, then none, which leaves the page counter at 3.
        assertFalse(parser.hasVideoListMoreData());
        assertEquals(4, parser.getVideoSearchList().size());
        assertTrue(parser.hasVideoListMoreData());
        assertEquals(3, parser.getVideoSearchList().size());
        assertFalse(parser.hasVideoListMoreData());
        assertEquals(0, parser.getVideoSearchList().size());
        assertEquals(3, parser.getVideoCurrentPage());
        assertEquals(1, parser.getNewsSearchList().size());
        assertFalse(parser.hasNewsListMoreData());
        assertEquals("1", parser.getNewsTotalCount());

        // Resetting both counters also sets both totals back to "0".
        parser.resetNewsPageCount();
        parser.resetVideoPageCount();
        assertEquals("0", parser.getNewsTotalCount());
        assertEquals("0", parser.getVideoTotalCount());
        // A query that matches nothing gives no news items, a total of "0" and no more data.
        parser.setSearchText("zzzz");
        assertEquals(0, parser.getNewsSearchList().size());
        assertEquals("0", parser.getNewsTotalCount());
        assertFalse(parser.hasNewsListMoreData());
    }
}
