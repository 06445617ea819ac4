/*
 * Stand-in for the broadcaster's XML API and web pages, for local runs and tests. Every answer is
 * computed from catalogue.xml (news, programs, episodes, users, banners, notices, pages, schedule).
 * Plain JDK only: com.sun.net.httpserver, javax.xml DOM and javax.imageio.
 *
 * Run from the project root:  java stubs/server/standin/BroadcasterStandIn.java [port] [catalogue]
 * (defaults 8090 and stubs/server/catalogue.xml); it prints the gateway URL and runs until killed.
 *
 * Every address it hands out points back at itself, built from the request's Host header. Requests
 * are routed by URI path and query only, so proxy-form requests ("GET http://any.host/API/...")
 * work too: point the JVM's http.proxyHost/http.proxyPort here to reach the app's fixed hosts.
 *
 * XML is pretty-printed on purpose: the app's pull parsers skip one event after each section, so
 * there must be whitespace between sibling elements. Fields are never empty (the app trims them).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BroadcasterStandIn {
    /** ScheduleFragment opens the program screen only for links with exactly this prefix. */
    static final String SCHEDULE_LINK = "http://cms.broadcaster.example/API/TV/Show_Detail.asp?Prog_Code=";
    static final int NEWS_PAGE = 4, EPISODE_PAGE = 3, SEARCH_PAGE = 4, HOME_ITEMS = 5;
    static final String XML = "text/xml; charset=utf-8", HTML = "text/html; charset=utf-8";

    record News(String key, String time, Set<String> categories, String duration, String title, String contents) {}
    record Program(String code, String category, String name, String schedule, String about,
                   List<Episode> episodes, List<Message> messages) {}
    record Episode(String key, String program, String date, String type, String duration, int views, String title) {
        boolean full() { return type.equals("Code_1"); }
    }
    record Message(String user, String date, String text) {}
    record User(String password, String name) {}
    record Link(String service, String image, String status, String url) {}
    record Notice(String date, String title, String text) {}
    record Page(String title, String text) {}
    record Slot(String time, String program) {}
    record Reply(int status, String type, byte[] body) {}

    // ---- catalogue -------------------------------------------------------------------------
    private final Map<String, String> newsCategories = new LinkedHashMap<>(), showCategories = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, News> newsByKey = new HashMap<>();
    private final Map<String, Program> programs = new LinkedHashMap<>();
    private final Map<String, Episode> episodeByKey = new HashMap<>();
    private final List<News> news = new ArrayList<>();          // newest first
    private final List<Episode> episodes = new ArrayList<>();   // newest first
    private final List<Notice> notices = new ArrayList<>();
    private final List<Slot> slots = new ArrayList<>();
    private String lastNoticeDate, versionCode;

    private final HttpServer server;
    private final ExecutorService pool;

    private BroadcasterStandIn(int port, File catalogue) throws IOException {
        load(catalogue);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BroadcasterStandIn start(int port, File catalogue) throws IOException {
        return new BroadcasterStandIn(port, catalogue);
    }

    public int port() { return server.getAddress().getPort(); }

    public String gatewayUrl() { return "http://127.0.0.1:" + port() + "/api/gateurl_tv_pad.xml"; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File catalogue = new File(args.length > 1 ? args[1] : "stubs/server/catalogue.xml");
        System.out.println(start(port, catalogue).gatewayUrl());
        Thread.currentThread().join();   // serve until killed
    }

    private void load(File file) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = f.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("cannot read catalogue " + file + ": " + e.getMessage(), e);
        }
        lastNoticeDate = attr(root, "lastNoticeDate");
        versionCode = attr(root, "androidVersionCode");
        for (Element e : all(root, "newsCategory")) newsCategories.put(id(e, "code"), attr(e, "name"));
        for (Element e : all(root, "showCategory")) showCategories.put(id(e, "code"), attr(e, "name"));
        for (Element e : all(root, "user")) users.put(attr(e, "id"), new User(attr(e, "password"), attr(e, "name")));
        for (Element e : all(root, "link"))
            links.put(attr(e, "name"), new Link(attr(e, "service"), attr(e, "image"), attr(e, "linkStatus"), attr(e, "url")));
        for (Element e : all(root, "notice")) notices.add(new Notice(attr(e, "date"), attr(e, "title"), text(e)));
        for (Element e : all(root, "page")) pages.put(attr(e, "path"), new Page(attr(e, "title"), text(e)));
        for (Element e : all(root, "news")) {
            Set<String> cats = new LinkedHashSet<>(List.of(attr(e, "categories").split("\\s+")));
            for (String c : cats) check(newsCategories.containsKey(c), "unknown news category " + c);
            News n = new News(id(e, "key"), attr(e, "time"), cats, attr(e, "duration"),
                    text(all(e, "title").get(0)), text(all(e, "contents").get(0)));
            check(newsByKey.put(n.key(), n) == null, "duplicate news key " + n.key());
            news.add(n);
        }
        for (Element p : all(root, "program")) {
            String code = id(p, "code"), category = attr(p, "category");
            check(showCategories.containsKey(category), "unknown show category " + category);
            List<Episode> eps = new ArrayList<>();
            for (Element e : all(p, "episode")) {
                Episode v = new Episode(id(e, "key"), code, attr(e, "date"), attr(e, "type"), attr(e, "duration"),
                        Integer.parseInt(attr(e, "views")), text(e));
                check(episodeByKey.put(v.key(), v) == null, "duplicate episode key " + v.key());
                eps.add(v);
            }
            eps.sort(NEWEST_EPISODE);
            List<Message> msgs = all(p, "message").stream()
                    .map(m -> new Message(attr(m, "user"), attr(m, "date"), text(m))).collect(Collectors.toList());
            programs.put(code, new Program(code, category, text(all(p, "name").get(0)), attr(p, "schedule"),
                    text(all(p, "about").get(0)), eps, msgs));
            episodes.addAll(eps);
        }
        for (Element e : all(root, "slot")) {
            check(programs.containsKey(attr(e, "program")), "unknown program in slot " + attr(e, "program"));
            slots.add(new Slot(attr(e, "time"), attr(e, "program")));
        }
        check(!news.isEmpty() && !programs.isEmpty(), "catalogue needs news and programs");
        for (String l : List.of("homeBanner", "popup", "banner2019")) check(links.containsKey(l), "missing link " + l);
        news.sort(Comparator.comparing(News::time).thenComparing(News::key).reversed());
        episodes.sort(NEWEST_EPISODE);
    }

    static final Comparator<Episode> NEWEST_EPISODE =
            Comparator.comparing(Episode::date).thenComparing(Episode::key).reversed();

    static List<Element> all(Element parent, String tag) {
        NodeList nl = parent.getElementsByTagName(tag);
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) out.add((Element) nl.item(i));
        return out;
    }

    static String attr(Element e, String name) {
        String v = e.getAttribute(name).trim();
        check(!v.isEmpty(), "<" + e.getTagName() + "> needs a non-empty " + name);
        return v;
    }

    /** Keys and codes go into URLs and element names, so only letters, digits and '_' are allowed. */
    static String id(Element e, String name) {
        String v = attr(e, name);
        check(v.matches("[A-Za-z][A-Za-z0-9_]*"), "bad " + name + " '" + v + "'");
        return v;
    }

    static String text(Element e) {
        String v = e.getTextContent().trim().replaceAll("\\s+", " ");
        check(!v.isEmpty(), "<" + e.getTagName() + "> needs text");
        return v;
    }

    static void check(boolean ok, String message) { if (!ok) throw new IllegalArgumentException("catalogue: " + message); }

    // ---- HTTP plumbing ----------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isBlank()) host = uri.getAuthority() != null ? uri.getAuthority() : "127.0.0.1:" + port();
            Reply r;
            try {
                r = route(uri.getPath() == null ? "/" : uri.getPath(), query(uri.getRawQuery()), "http://" + host.trim());
            } catch (IllegalArgumentException e) {   // e.g. a malformed %-escape in the query
                r = plain(400, "Bad request: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                r = plain(500, "Server error: " + e);
            }
            if (r == null) r = plain(404, "Not found: " + uri);
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(r.status(), head || r.body().length == 0 ? -1 : r.body().length);
            if (!head) ex.getResponseBody().write(r.body());
        }
    }

    /** Query parameters by lower-cased name; values URL-decoded as UTF-8. The first occurrence wins. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static int pageNumber(Map<String, String> q) {
        try { return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1").trim())); }
        catch (NumberFormatException e) { return 1; }
    }

    static Reply plain(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    /** Returns null (404) for unknown paths and unknown keys. */
    private Reply route(String path, Map<String, String> q, String h) throws IOException {
        switch (path) {
            case "/api/gateurl_tv_pad.xml": return gateway(h);
            case "/API/Main/Main_Contents.asp": return home(h);
            case "/API/Main/Main_Banner.asp": return link("Banner", links.get("homeBanner"), h);
            case "/API/Main/Popup.asp": return link("Popup", links.get("popup"), h);
            case "/API/Main/Banner2019.asp": return link("Banner", links.get("banner2019"), h);
            case "/API/News/News_List.asp": return newsList(q, h);
            case "/API/News/News_Detail.asp": return newsDetail(newsByKey.get(q.get("key")), h);
            case "/API/TV/Show_List.asp": return showList(q.get("category"), h);
            case "/API/TV/Show_Detail.asp": return programDetail(programs.get(q.get("prog_code")), h);
            case "/API/TV/Play_List.asp": return playList(programs.get(q.get("prog_code")), pageNumber(q), h);
            case "/API/TV/VOD_Detail.asp": return vodDetail(episodeByKey.get(q.get("key")), h);
            case "/API/Search/News_Search.asp": return newsSearch(q.getOrDefault("keyword", ""), pageNumber(q), h);
            case "/API/Search/Show_Search.asp": return showSearch(q.getOrDefault("keyword", ""), pageNumber(q), h);
            case "/API/Member/Login_Auth.asp": return login(q.getOrDefault("user_id", ""), q.getOrDefault("user_pwd", ""));
            case "/Mobile/Notice.asp": return noticePage();
            case "/Mobile/News/View.asp": return newsPage(newsByKey.get(q.get("key")));
            case "/Mobile/TV/VOD_View.asp": return vodPage(episodeByKey.get(q.get("key")));
            case "/Mobile/TV/Program_About.asp": return aboutPage(programs.get(q.get("prog_code")));
            case "/Mobile/TV/Program_Message.asp": return messagePage(programs.get(q.get("prog_code")), q);
            case "/Mobile/TV/APP_TVSchedule.asp": return schedulePage();
            case "/Live/onair.m3u8":
                return new Reply(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                        + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n" + h + "/VOD/live/segment0.ts\n").getBytes(StandardCharsets.UTF_8));
            default:
        }
        Page page = pages.get(path);
        if (page != null) return html(page.title(), p(page.text()));
        if (path.startsWith("/img/") && path.endsWith(".png") && path.length() > 9) return png(path.substring(5));
        // There is no real video here: any /VOD/ path answers a few placeholder bytes as video/mp4.
        if (path.startsWith("/VOD/") && path.length() > 5)
            return new Reply(200, "video/mp4", "stand-in: no real video".getBytes(StandardCharsets.US_ASCII));
        return null;
    }

    // ---- XML answers --------------------------------------------------------------------------
    /** Pretty-printing XML writer: one element per line, text elements on a single line. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        private int depth;

        Xml line(String s) { sb.append("  ".repeat(depth)).append(s).append('\n'); return this; }
        Xml open(String tag) { line("<" + tag + ">"); depth++; return this; }
        Xml close(String tag) { depth--; return line("</" + tag + ">"); }
        Xml leaf(String tag, Object value) {
            String v = String.valueOf(value);
            if (v.isBlank()) throw new IllegalStateException("empty <" + tag + ">");
            return line("<" + tag + ">" + esc(v) + "</" + tag + ">");
        }
        Reply reply() { return new Reply(200, XML, sb.toString().getBytes(StandardCharsets.UTF_8)); }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Links in the catalogue starting with "/" live on this server. */
    static String abs(String h, String link) { return link.startsWith("/") ? h + link : link; }
    static String img(String h, String key) { return h + "/img/" + key + ".png"; }
    static String newsUrl(String h, String key) { return h + "/API/News/News_Detail.asp?Key=" + key; }
    static String vodUrl(String h, String key) { return h + "/API/TV/VOD_Detail.asp?Key=" + key; }
    static int totalPages(int count, int size) { return (count + size - 1) / size; }
    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private Reply gateway(String h) {
        Xml x = new Xml().open("GateUrl");
        categories(x, "NewsCategory", newsCategories);
        categories(x, "ShowCategory", showCategories);
        x.leaf("NewsList", h + "/API/News/News_List.asp?Page=&Category=")
         .leaf("ShowList", h + "/API/TV/Show_List.asp?Category=")
         .leaf("Schedule", h + "/Mobile/TV/APP_TVSchedule.asp")
         .leaf("AboutUrl", h + "/Mobile/About.asp")
         .leaf("MainContents", h + "/API/Main/Main_Contents.asp")
         .leaf("Main_Banner", h + "/API/Main/Main_Banner.asp")
         .leaf("Login_Auth", h + "/API/Member/Login_Auth.asp")
         .leaf("NewsSearch", h + "/API/Search/News_Search.asp?Page=&Keyword=")
         .leaf("ShowSearch", h + "/API/Search/Show_Search.asp?Page=&Keyword=")
         .leaf("SignUP_URL", h + "/Mobile/Member/SignUp.asp")
         .leaf("TermsofUse", h + "/Mobile/Terms.asp")
         .leaf("Privacy", h + "/Mobile/Privacy.asp")
         .leaf("NoticeUrl", h + "/Mobile/Notice.asp");
        for (String s : List.of("facebook", "twitter", "google", "youtube", "instagram")) x.leaf(s, h + "/Social/" + s + ".html");
        return x.leaf("LastNoticeDate", lastNoticeDate)
                .leaf("AndroidVersionCode", versionCode)
                .leaf("main_popup", h + "/API/Main/Popup.asp")
                .leaf("main_banner2019", h + "/API/Main/Banner2019.asp")
                .leaf("aplus", h + "/Mobile/aplus.html")
                .leaf("navertv", h + "/Social/navertv.html")
                .leaf("android_hls", h + "/Live/onair.m3u8")
                .leaf("android_vod", h + "/VOD/")
                .close("GateUrl").reply();
    }

    /** <Item><Code>Name</Code></Item>, one per line: the app takes the inner element's name as the code. */
    static void categories(Xml x, String tag, Map<String, String> cats) {
        x.open(tag);
        cats.forEach((code, name) -> x.line("<Item><" + code + ">" + esc(name) + "</" + code + "></Item>"));
        x.close(tag);
    }

    private Reply home(String h) {
        News head = news.get(0);
        Xml x = new Xml().open("Main").open("Headline")
                .leaf("news_time", head.time()).leaf("news_title", head.title()).leaf("news_contents", head.contents())
                .leaf("news_img", img(h, head.key())).leaf("news_playurl", newsUrl(h, head.key()))
                .close("Headline").open("Top_Stories");
        for (News n : news.subList(1, Math.min(news.size(), 5)))   // the four stories after the headline
            x.open("News_List").leaf("news_time", n.time()).leaf("news_title", n.title())
             .leaf("news_img", img(h, n.key())).leaf("news_playurl", newsUrl(h, n.key())).close("News_List");
        x.close("Top_Stories");
        homeVideos(x, "Latest_Full", episodes.stream().filter(Episode::full), h);
        homeVideos(x, "Clips", episodes.stream().filter(Predicate.not(Episode::full)), h);
        homeVideos(x, "Most_Popular", episodes.stream().sorted(
                Comparator.comparingInt(Episode::views).reversed().thenComparing(Episode::key)), h);
        return x.close("Main").reply();
    }

    private void homeVideos(Xml x, String tag, java.util.stream.Stream<Episode> eps, String h) {
        x.open(tag);
        eps.limit(HOME_ITEMS).forEach(v -> x.open("Vod_List").leaf("vod_date", v.date())
                .leaf("program_title", programs.get(v.program()).name()).leaf("vod_title", v.title())
                .leaf("vod_img", img(h, v.key())).leaf("vod_playurl", vodUrl(h, v.key())).close("Vod_List"));
        x.close(tag);
    }

    static Reply link(String root, Link l, String h) {
        return new Xml().open(root).leaf("SERVICE_CHK", l.service()).leaf("IMAGE_URL", abs(h, l.image()))
                .leaf("LINK_URL_Android", abs(h, l.url())).leaf("LINK_STATUS", l.status()).close(root).reply();
    }

    private Reply newsList(Map<String, String> q, String h) {
        String category = q.get("category");
        if (category == null || !newsCategories.containsKey(category)) return null;
        List<News> list = news.stream().filter(n -> n.categories().contains(category)).collect(Collectors.toList());
        Xml x = new Xml().open("NewsList").leaf("TotalPage", totalPages(list.size(), NEWS_PAGE));
        slice(list, pageNumber(q), NEWS_PAGE).forEach(n -> newsItem(x, n, h));
        return x.close("NewsList").reply();
    }

    static void newsItem(Xml x, News n, String h) {
        x.open("News_List").leaf("news_key", n.key()).leaf("news_time", n.time()).leaf("news_title", n.title())
         .leaf("news_img", img(h, n.key())).leaf("news_playurl", newsUrl(h, n.key()))
         .leaf("news_duration", n.duration()).close("News_List");
    }

    static Reply newsDetail(News n, String h) {
        if (n == null) return null;
        String page = h + "/Mobile/News/View.asp?Key=" + n.key();
        return new Xml().open("News").open("News_List").leaf("news_key", n.key()).leaf("news_time", n.time())
                .leaf("news_title", n.title()).leaf("news_img", img(h, n.key())).leaf("news_vod", "news/" + n.key() + ".mp4")
                .leaf("news_webview", page).leaf("news_share", page).close("News_List").close("News").reply();
    }

    private Reply showList(String category, String h) {
        if (category == null || !showCategories.containsKey(category)) return null;
        Xml x = new Xml().open("ShowList");
        programs.values().stream().filter(p -> p.category().equals(category)).forEach(p -> x.open("Show_List")
                .leaf("Show_Name", p.name()).leaf("Show_Schedule", p.schedule()).leaf("Show_Img", img(h, p.code()))
                .leaf("Show_Detail", h + "/API/TV/Show_Detail.asp?Prog_Code=" + p.code()).close("Show_List"));
        return x.close("ShowList").reply();
    }

    static Reply programDetail(Program p, String h) {
        if (p == null) return null;
        return new Xml().open("Program").leaf("prog_code", p.code()).leaf("show_name", p.name())
                .leaf("prog_schedule", p.schedule()).leaf("prog_top_img", img(h, p.code()))
                .leaf("prog_playlist", h + "/API/TV/Play_List.asp?Prog_Code=" + p.code() + "&page=")
                .leaf("prog_about_url", h + "/Mobile/TV/Program_About.asp?Prog_Code=" + p.code())
                .leaf("prog_message_url", h + "/Mobile/TV/Program_Message.asp?Prog_Code=" + p.code() + "&User_ID=")
                .close("Program").reply();
    }

    /**
     * Root is <Play_List>, not <PlayList>: ShowsParser matches "Playlist" case-insensitively, so a
     * <PlayList> root would add the last item a second time at its end tag.
     */
    static Reply playList(Program p, int page, String h) {
        if (p == null) return null;
        Xml x = new Xml().open("Play_List").leaf("TotalPage", totalPages(p.episodes().size(), EPISODE_PAGE));
        slice(p.episodes(), page, EPISODE_PAGE).forEach(v -> episodeItem(x, v, h));
        return x.close("Play_List").reply();
    }

    static void episodeItem(Xml x, Episode v, String h) {
        x.open("Playlist").leaf("vod_key", v.key()).leaf("vod_date", v.date()).leaf("vod_title", v.title())
         .leaf("vod_img", img(h, v.key())).leaf("vod_playurl", vodUrl(h, v.key()))
         .leaf("vod_duration", v.duration()).leaf("VODCategory", v.type()).close("Playlist");
    }

    static Reply vodDetail(Episode v, String h) {
        if (v == null) return null;
        String page = h + "/Mobile/TV/VOD_View.asp?Key=" + v.key();
        return new Xml().open("VOD").leaf("vod_key", v.key()).leaf("prog_code", v.program()).leaf("vod_date", v.date())
                .leaf("vod_title", v.title()).leaf("vod_img", img(h, v.key())).leaf("show_vod", "vod/" + v.key() + ".mp4")
                .leaf("show_webview", page).leaf("show_share", page).close("VOD").reply();
    }

    static boolean has(String haystack, String needle) {
        return haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    /** News whose title or contents contain the keyword, ignoring case; a blank keyword finds nothing. */
    private Reply newsSearch(String keyword, int page, String h) {
        String k = keyword.trim();
        List<News> hits = k.isEmpty() ? List.of()
                : news.stream().filter(n -> has(n.title(), k) || has(n.contents(), k)).collect(Collectors.toList());
        Xml x = new Xml().open("Search").leaf("TotalRecord", hits.size()).leaf("TotalPage", totalPages(hits.size(), SEARCH_PAGE));
        slice(hits, page, SEARCH_PAGE).forEach(n -> newsItem(x, n, h));
        return x.close("Search").reply();
    }

    /** Episodes whose title or program name contain the keyword, ignoring case. */
    private Reply showSearch(String keyword, int page, String h) {
        String k = keyword.trim();
        List<Episode> hits = k.isEmpty() ? List.of() : episodes.stream()
                .filter(v -> has(v.title(), k) || has(programs.get(v.program()).name(), k)).collect(Collectors.toList());
        Xml x = new Xml().open("Search").leaf("TotalRecord", hits.size()).leaf("TotalPage", totalPages(hits.size(), SEARCH_PAGE));
        slice(hits, page, SEARCH_PAGE).forEach(v -> episodeItem(x, v, h));
        return x.close("Search").reply();
    }

    private Reply login(String id, String password) {
        User u = users.get(id);
        Xml x = new Xml().open("Authentication");
        if (u != null && u.password().equals(password)) x.leaf("Result", "True");
        else x.leaf("Result", "False").leaf("ErrorCategory", u == null ? "ID" : "Password");
        return x.close("Authentication").reply();
    }

    // ---- pages, images -------------------------------------------------------------------------
    static String p(String text) { return "<p>" + esc(text) + "</p>"; }

    static Reply html(String title, String body) {
        String s = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "\n</body>\n</html>\n";
        return new Reply(200, HTML, s.getBytes(StandardCharsets.UTF_8));
    }

    private Reply noticePage() {
        StringBuilder b = new StringBuilder();
        for (Notice n : notices) b.append("<h2>").append(esc(n.title())).append("</h2>\n<p><small>")
                .append(esc(n.date())).append("</small></p>\n").append(p(n.text())).append('\n');
        return html("Notices", b.toString());
    }

    static Reply newsPage(News n) {
        return n == null ? null : html(n.title(), "<p><small>" + esc(n.time()) + "</small></p>\n" + p(n.contents()));
    }

    private Reply vodPage(Episode v) {
        if (v == null) return null;
        Program prog = programs.get(v.program());
        return html(v.title(), p(prog.name() + ", " + v.date() + " (" + v.duration() + ")")
                + "\n" + p(v.full() ? "Full episode." : "Clip.") + "\n" + p(prog.about()));
    }

    static Reply aboutPage(Program p) {
        return p == null ? null : html(p.name(), p(p.schedule()) + "\n" + p(p.about()));
    }

    /** Message board. No user: a link the app catches to ask for sign-in. Known user: a form (nothing is stored). */
    private Reply messagePage(Program p, Map<String, String> q) {
        if (p == null) return null;
        String user = q.getOrDefault("user_id", "").trim();
        StringBuilder b = new StringBuilder("<ul>\n");
        for (Message m : p.messages())
            b.append("<li><b>").append(esc(m.user())).append("</b> ").append(esc(m.date())).append(": ")
             .append(esc(m.text())).append("</li>\n");
        b.append("</ul>\n");
        if (!users.containsKey(user)) {
            b.append("<p><a href=\"http://tvmessage_write/\">Write a message</a></p>");
        } else {
            b.append(p("Signed in as " + user));
            if (!q.getOrDefault("message", "").isBlank()) b.append('\n').append(p("Thank you, your message was received."));
            b.append("\n<form method=\"get\" action=\"Program_Message.asp\">\n<input type=\"hidden\" name=\"Prog_Code\" value=\"")
             .append(esc(p.code())).append("\">\n<input type=\"hidden\" name=\"User_ID\" value=\"").append(esc(user))
             .append("\">\n<textarea name=\"Message\" rows=\"3\"></textarea>\n<button type=\"submit\">Post</button>\n</form>");
        }
        return html(p.name() + " - Messages", b.toString());
    }

    private Reply schedulePage() {
        StringBuilder b = new StringBuilder(p("Today, " + LocalDate.now())).append("\n<ul>\n");
        for (Slot s : slots)
            b.append("<li>").append(esc(s.time())).append(" <a href=\"").append(SCHEDULE_LINK).append(s.program())
             .append("\">").append(esc(programs.get(s.program()).name())).append("</a></li>\n");
        return html("TV Schedule", b.append("</ul>").toString());
    }

    /** A solid 320x180 PNG whose colour comes from the name's hash, so different images look different. */
    static Reply png(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < 180; y++) for (int x = 0; x < 320; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
