/*
 * Runs MainParser against a local HTTP server that answers /gateway.xml with status 200 and any
 * other path with 404 and the same body. The gateway address reaches the parser through the
 * brinovio.gateway system property. The parsed categories and notice date are read back from the
 * BrinovioAPI singleton, so the test checks shared global state. After the test the server is
 * stopped and TestSupport.standIn is called again, so later tests start from its gateway setup.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CategoryData;
import com.brinovio.arirangtv.parser.MainParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: MainParser reads the gateway's news and show categories. */
@RunWith(RobolectricTestRunner.class)
public class MainParserTest {

    /**
     * Code_11 has an empty element and is expected to be dropped, so the news list reads Code_10
     * then Code_12 in document order.
     */
    private static final String GATEWAY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GateUrl>\n"
            + "  <NewsCategory>\n"
            + "    <Item><Code_10>Latest</Code_10></Item>\n"
            + "    <Item><Code_11></Code_11></Item>\n"
            + "    <Item><Code_12>Culture</Code_12></Item>\n"
            + "  </NewsCategory>\n"
            + "  <ShowCategory>\n"
            + "    <Item><Code_1>Drama</Code_1></Item>\n"
            + "    <Item><Code_2>Entertainment</Code_2></Item>\n"
            + "  </ShowCategory>\n"
            + "  <LastNoticeDate>20261201</LastNoticeDate>\n"
            + "</GateUrl>\n";

    private HttpServer server;

    @After
    public void restoreGateway() throws Exception {
        // A stop delay of 0 closes the server at once, freeing its port before the next test.
        server.stop(0);
        TestSupport.standIn();
    }

    /**
     * Flattens each category to code=name, for example Code_10=Latest, so one list comparison
     * checks codes, names and order together.
     */
    private static List<String> codes(List<CategoryData> categories) {
        List<String> codes = new ArrayList<>();
        for (CategoryData c : categories) {
            codes.add(c.categoryCode + "=" + c.categoryName);
        }
        return codes;
    }

    @Test
    public void categoriesAreReadOnceInOrderAndAFailedGatewayIsReported() throws Exception {
        // Port 0 lets the system choose a free port, read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = GATEWAY.getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/gateway.xml");
            // The 404 reply still carries valid gateway XML, so a false result has to come from
            // the status, not from an unreadable body.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        MainParser parser = new MainParser();

        System.setProperty("brinovio.gateway", base + "/gateway.xml");
        assertTrue(parser.run(RuntimeEnvironment.getApplication()));
        // A second run must still leave two news categories, not four, so running again replaces
        // the lists instead of appending.
        assertTrue(parser.run(RuntimeEnvironment.getApplication()));
        assertEquals(List.of("Code_10=Latest", "Code_12=Culture"), codes(BrinovioAPI.INSTANCE.getNewsCategory()));
        assertEquals(List.of("Code_1=Drama", "Code_2=Entertainment"), codes(BrinovioAPI.INSTANCE.getTVCategory()));
        assertEquals("20261201", BrinovioAPI.INSTANCE.getLastNotiDate());

        System.setProperty("brinovio.gateway", base + "/missing.xml");
        // Only the path changes, to one the server answers with 404, and run must then return
        // false.
        assertFalse(parser.run(RuntimeEnvironment.getApplication()));
    }
}
