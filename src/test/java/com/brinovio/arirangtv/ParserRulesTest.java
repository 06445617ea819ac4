/*
 * Checks three paged parsers against one local HTTP server that records each request URI and
 * answers from a queue of {status, body} replies in order. One shared routine runs the same script
 * for each parser. It expects no more data before the first fetch and reads a two-item page with
 * TotalPage 2. A 500 reply must give an empty list, the second page then arrives with an empty
 * title, and a last call sends no request. The recorded URIs show which page was requested each
 * time, including page 2 asked for again after the failure.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.parser.NewsParser;
import com.brinovio.arirangtv.parser.SearchParser;
import com.brinovio.arirangtv.parser.ShowsParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the paged news, play list and search parsers: failures keep the page, TotalPage ends the paging. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {
    private HttpServer server;
    /**
     * Each request takes exactly one reply, so the script queues one before every fetch that is
     * expected to reach the server.
     */
    private final Deque<Object[]> replies = new ArrayDeque<>();    // {status, body}
    /**
     * Request URIs with their query, in arrival order, compared against the expected page
     * addresses.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            Object[] reply = replies.removeFirst();
            byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders((Integer) reply[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A page of TotalPage 2 with items of the given titles; an empty title makes an empty element. */
    private void reply(String root, String item, String titleTag, String... titles) {
        // TotalPage is fixed at 2, so reading the second page ends the paging.
        StringBuilder xml = new StringBuilder("<" + root + ">\n<TotalPage>2</TotalPage>\n");
        for (String title : titles) {
            // For example titles "Three" and "" give one item with <news_title>Three</news_title>
            // and one with <news_title></news_title>.
            xml.append("<").append(item).append(">\n<").append(titleTag).append(">").append(title)
               .append("</").append(titleTag).append(">\n</").append(item).append(">\n");
        }
        replies.add(new Object[] {200, xml.append("</").append(root).append(">\n").toString()});
    }

    private static List<String> titles(List<CommonListData> items) {
        return items.stream().map(i -> i.title).collect(Collectors.toList());
    }

    private void checkPaging(String root, String item, String titleTag, Supplier<ArrayList<CommonListData>> next,
                             BooleanSupplier more, String page1, String page2) {
        // Before any page is read, the parser reports no more data.
        assertFalse(more.getAsBoolean());
        reply(root, item, titleTag, "One", "Two");
        assertEquals(List.of("One", "Two"), titles(next.get()));
        assertTrue(more.getAsBoolean());

        // A 500 reply must leave the page number alone: the next call asks for page 2 again, as
        // the expected requests show.
        replies.add(new Object[] {500, "down"});
        assertTrue(next.get().isEmpty());                       // not 200: the page stays
        reply(root, item, titleTag, "Three", "");
        assertEquals(List.of("Three", ""), titles(next.get())); // an empty element reads as ""
        assertFalse(more.getAsBoolean());                       // TotalPage reached

        assertTrue(next.get().isEmpty());                       // and nothing more is asked for
        // page2 appears twice, once failing and once succeeding; the last call made no request at
        // all.
        assertEquals(List.of(page1, page2, page2), requests);
    }

    @Test
    public void newsListPaging() {
        String saved = BrinovioAPI.INSTANCE.getNewsListUrl();
        // Page= and Category= are left empty in the template, and the parser fills them, giving
        // Page=1 and Category=Code_11 first.
        BrinovioAPI.INSTANCE.setNewsListUrl(base() + "/news?Page=&Category=");
        try {
            NewsParser parser = new NewsParser();
            checkPaging("NewsList", "News_List", "news_title", () -> parser.listParser("Code_11"),
                    parser::hasPlayListMoreData, "/news?Page=1&Category=Code_11", "/news?Page=2&Category=Code_11");
        } finally {
            // Restored in finally because BrinovioAPI is a shared singleton read by other tests.
            BrinovioAPI.INSTANCE.setNewsListUrl(saved);
        }
    }

    @Test
    public void searchPagingWithATwoWordQuery() {
        BrinovioAPI.INSTANCE.setNewsSearchUrl(base() + "/news?Page=&Keyword=");
        BrinovioAPI.INSTANCE.setShowSearchUrl(base() + "/video?Page=&Keyword=");
        SearchParser parser = new SearchParser();
        // The space in the query is sent encoded as %20 in both search addresses.
        parser.setSearchText("harbor lights");
        checkPaging("NewsSearch", "News_List", "news_title", parser::getNewsSearchList, parser::hasNewsListMoreData,
                "/news?Page=1&Keyword=harbor%20lights", "/news?Page=2&Keyword=harbor%20lights");
        // Cleared so the video search check sees only its own three requests.
        requests.clear();
        checkPaging("ShowSearch", "Playlist", "vod_title", parser::getVideoSearchList, parser::hasVideoListMoreData,
                "/video?Page=1&Keyword=harbor%20lights", "/video?Page=2&Keyword=harbor%20lights");
    }

    @Test
    public void playListPaging() {
        ShowsParser parser = new ShowsParser();
        // Here the full address is passed in with page= last, and the parser adds the page number
        // to it.
        checkPaging("Play_List", "Playlist", "vod_title", () -> parser.programPlayListParser(base() + "/play?Prog_Code=P9&page="),
                parser::hasPlayListMoreData, "/play?Prog_Code=P9&page=1", "/play?Prog_Code=P9&page=2");
    }
}
