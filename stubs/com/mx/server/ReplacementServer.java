package com.mx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local replacement for the app's data servers; it is not part of the app. The app's
 * *.example hosts are pointed here with the system property "mx.server", so a request arrives
 * with its path and query, whatever host it named. handlers() maps path prefixes to handlers. The
 * ones here serve the files shipped in data/ next to this file: the server config
 * (data/config.json, at AppConfig.configUrl's path "/config") and every other file under data/
 * at its own path (the resources the config lists in data/res/, the quick dial icons in
 * data/webapp/quickdail/, the add-on icons in data/addons/icons/). The hot words of the address
 * bar (HotwordSourceV2) come from data/hotwords.json at "/trends/url_commend.php". The vote
 * status of the rate-the-app prompt (AppConfig.voteStatusUrl) is kept in memory at "/status".
 * The recommended sites of the quick dial screen come a page at a time from data/recommend.json at
 * "/webapp/getapp.php", and the web app centre (mx://apps) shows them in data/webapp/appcenter.html.
 * The page data/webapp/apps/index.html offers the web app data/webapp/apps/notes.zip (a notes/
 * folder) to the browser's mmbrowser.installWebApp, with its touch icon notes.png.
 * The quick dials' carousels (AppConfig.CAROUSEL_URL) come from
 * data/carousel.json at "/webapp/carousel.php", and the icon lookup of a page
 * (QuickDialManager.fetchIconUrl, "/?type=4&url=<page>") finds the page's icon among the quick
 * dial icons.
 * The news reader's data is in data/reader/: the channel catalogue ("/reader/category", sent when
 * newer than the client's version), each channel's news paged out of its feed ("/reader/news",
 * "/reader/rss" for RSS channels), a news' full text ("/reader/body") or whole ("/reader/article"),
 * the hot news not yet sent to a device ("/reader/hot"), and the channel icons and news pictures
 * (data/reader/icon/, data/reader/image/) at their own paths.
 * The files of data/download/ are served as downloads ("/download/<name>" or
 * "/download/get?file=<name>", with Content-Length, Content-Disposition and ranges).
 * The skin store (mx://skstore) lists the pictures of data/skins/ ("/skin/list") and sends each
 * packed in a zip ("/skin/zip/<id>.zip").
 *
 * Run: java -cp <classes> com.mx.server.ReplacementServer <port> [data dir]. Port 0 takes a free
 * port; the data dir defaults to stubs/com/mx/server/data under the working directory.
 */
public final class ReplacementServer {

    static final String DATA_DIR = "stubs/com/mx/server/data";

    private ReplacementServer() {
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 1 ? args[1] : DATA_DIR);
        int port = start(Integer.parseInt(args[0]), dataDir);
        System.out.println("ReplacementServer on http://127.0.0.1:" + port + "/ serving " + dataDir.getAbsolutePath());
    }

    /**
     * The path→handler registry. A request goes to the handler of the longest prefix that matches
     * its path; later endpoints add their entry here.
     */
    static Map<String, HttpHandler> handlers(File dataDir) {
        Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
        handlers.put("/config", new FileHandler(new File(dataDir, "config.json")));
        handlers.put("/trends/url_commend.php", new HotwordHandler(new File(dataDir, "hotwords.json")));
        handlers.put("/status", new VoteStatusHandler());
        handlers.put("/webapp/getapp.php", new RecommendedSitesHandler(new File(dataDir, "recommend.json")));
        handlers.put("/webapp/carousel.php", new CarouselHandler(new File(dataDir, "carousel.json")));
        ReaderData reader = new ReaderData(new File(dataDir, "reader"));
        handlers.put("/reader/category", new ReaderCategoryHandler(reader));
        handlers.put("/reader/news", new ReaderNewsHandler(reader, false));
        handlers.put("/reader/rss", new ReaderNewsHandler(reader, true));
        handlers.put("/reader/body", new ReaderArticleHandler(reader, true));
        handlers.put("/reader/article", new ReaderArticleHandler(reader, false));
        handlers.put("/reader/hot", new HotNewsHandler(reader));
        handlers.put("/download/", new DownloadHandler(new File(dataDir, "download")));
        handlers.put("/skin/list", new SkinListHandler(new File(dataDir, "skins")));
        handlers.put("/skin/zip/", new SkinZipHandler(new File(dataDir, "skins")));
        handlers.put("/v1/", new AccountService());
        StatsService.addTo(handlers);
        handlers.put("/", new IconLookupHandler(dataDir, new FileHandler(dataDir)));
        handlers.put("/", new FileSyncService((AccountService) handlers.get("/v1/"), handlers.get("/")));
        TransfileService.addTo(handlers, (AccountService) handlers.get("/v1/"), (FileSyncService) handlers.get("/"));
        return handlers;
    }

    /**
     * Starts the server on the loopback address with the default data dir and returns its port.
     */
    public static int start(int port) throws IOException {
        return start(port, new File(DATA_DIR));
    }

    public static int start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Map.Entry<String, HttpHandler> entry : handlers(dataDir).entrySet()) {
            server.createContext(entry.getKey(), entry.getValue());
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * Writes a whole answer and closes the exchange.
     */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The objects of a data file that holds a JSON array with one object a line, each without its
     * trailing comma.
     */
    static List<String> jsonLines(Path file) throws IOException {
        List<String> objects = new ArrayList<String>();
        for (String line : new String(Files.readAllBytes(file), "UTF-8").split("\n")) {
            line = line.trim();
            if (line.startsWith("{")) {
                objects.add(line.endsWith(",") ? line.substring(0, line.length() - 1) : line);
            }
        }
        return objects;
    }

    /** The objects as one JSON array, an object a line. */
    static String jsonArray(List<String> objects) {
        return "[" + String.join(",\n", objects) + "]";
    }

    /**
     * Answers the hot word feed: the file {"version": n, "content": [{"title", "link", "weight"},
     * ...]} when it is newer than the "version" the client sends (the version of the feed it has,
     * -1 for none), otherwise an empty object, which tells the client to keep what it has.
     */
    static final class HotwordHandler implements HttpHandler {
        private static final Pattern FILE_VERSION = Pattern.compile("\"version\"\\s*:\\s*(-?\\d+)");
        private static final Pattern QUERY_VERSION = Pattern.compile("(?:^|&)version=(-?\\d+)");

        private final Path file;

        HotwordHandler(File file) {
            this.file = file.toPath();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] feed = Files.readAllBytes(file);
            Matcher fileVersion = FILE_VERSION.matcher(new String(feed, "UTF-8"));
            String query = exchange.getRequestURI().getRawQuery();
            Matcher clientVersion = QUERY_VERSION.matcher(query == null ? "" : query);
            if (fileVersion.find() && clientVersion.find()
                    && Integer.parseInt(fileVersion.group(1)) <= Integer.parseInt(clientVersion.group(1))) {
                feed = "{}".getBytes("UTF-8");
            }
            send(exchange, 200, "application/json; charset=utf-8", feed);
        }
    }

    /**
     * Keeps each device's vote status: "?d=<device>&status=<n>" stores n, "?d=<device>" answers the
     * stored status, 0 (not voted) for a device it has not heard of.
     */
    static final class VoteStatusHandler implements HttpHandler {
        private static final Pattern DEVICE = Pattern.compile("(?:^|&)d=([^&]*)");
        private static final Pattern STATUS = Pattern.compile("(?:^|&)status=(\\d+)");

        private final Map<String, String> statuses = new ConcurrentHashMap<String, String>();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher device = DEVICE.matcher(query == null ? "" : query);
            if (!device.find()) {
                send(exchange, 400, "text/plain", "no device".getBytes("UTF-8"));
                return;
            }
            Matcher status = STATUS.matcher(query);
            if (status.find()) {
                statuses.put(device.group(1), status.group(1));
            }
            String answer = statuses.get(device.group(1));
            send(exchange, 200, "text/plain", (answer == null ? "0" : answer).getBytes("UTF-8"));
        }
    }

    /**
     * Answers the recommended sites of the quick dial screen (QuickDialRecommendFragment asks
     * "?...&page=n"): the JSON array of page n, counted from 1, of the sites in the file, PAGE_SIZE
     * to a page; past the last page, an empty array. The file is a JSON array with one site
     * object ({"appname", "description", "categorytitle", "isnew", "iscommend", "icon", "url"}) a line.
     */
    static final class RecommendedSitesHandler implements HttpHandler {
        static final int PAGE_SIZE = 4;
        private static final Pattern PAGE = Pattern.compile("(?:^|&)page=(\\d{1,9})");

        private final Path file;

        RecommendedSitesHandler(File file) {
            this.file = file.toPath();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher page = PAGE.matcher(query == null ? "" : query);
            int first = (page.find() ? Math.max(1, Integer.parseInt(page.group(1))) - 1 : 0) * PAGE_SIZE;
            List<String> sites = jsonLines(file);
            List<String> answer = sites.subList(Math.min(first, sites.size()), Math.min(first + PAGE_SIZE, sites.size()));
            send(exchange, 200, "application/json; charset=utf-8", jsonArray(answer).getBytes("UTF-8"));
        }
    }

    /**
     * Answers the carousel request: the form field "idlist" holds [{"id": n, "version": v}, ...],
     * the quick dials the client has and the carousel version it holds for each. The answer is the
     * JSON array of the file's entries ({"id", "ver", "info": [...]}, one a line) for those dials
     * whose "ver" is newer than the client's.
     */
    static final class CarouselHandler implements HttpHandler {
        private static final Pattern SENT = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)\"?\\s*,\\s*\"version\"\\s*:\\s*(\\d+)");
        private static final Pattern ENTRY = Pattern.compile("^\\{\"id\":\\s*(\\d+),\\s*\"ver\":\\s*(\\d+)");

        private final Path file;

        CarouselHandler(File file) {
            this.file = file.toPath();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            Map<String, Integer> sent = new LinkedHashMap<String, Integer>();
            for (String field : form.split("&")) {
                if (field.startsWith("idlist=")) {
                    Matcher item = SENT.matcher(URLDecoder.decode(field.substring(7), "UTF-8"));
                    while (item.find()) {
                        sent.put(item.group(1), Integer.valueOf(item.group(2)));
                    }
                }
            }
            List<String> answer = new ArrayList<String>();
            for (String line : jsonLines(file)) {
                Matcher entry = ENTRY.matcher(line);
                if (entry.find() && sent.containsKey(entry.group(1))
                        && Integer.parseInt(entry.group(2)) > sent.get(entry.group(1))) {
                    answer.add(line);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", jsonArray(answer).getBytes("UTF-8"));
        }
    }

    /**
     * Answers "/?type=4&url=<page>" with {"png-url": <icon>}: the quick dial icon named after the
     * page's host without "www." and its domain ending (data/webapp/quickdail/wikipedia.png for
     * https://www.wikipedia.org/), or "" when there is none. Every other request goes on to the
     * file handler.
     */
    static final class IconLookupHandler implements HttpHandler {
        private static final Pattern PAGE = Pattern.compile("(?:^|&)type=4&url=([^&]*)");

        private final File iconDir;
        private final HttpHandler files;

        IconLookupHandler(File dataDir, HttpHandler files) {
            this.iconDir = new File(dataDir, "webapp/quickdail");
            this.files = files;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher page = PAGE.matcher(query == null ? "" : query);
            if (!"/".equals(exchange.getRequestURI().getPath()) || !page.find()) {
                files.handle(exchange);
                return;
            }
            String host = URI.create(URLDecoder.decode(page.group(1), "UTF-8")).getHost();
            String name = host == null ? "" : host.replaceFirst("^www\\.", "").replaceFirst("\\.[^.]*$", "");
            String icon = new File(iconDir, name + ".png").isFile()
                    ? "http://mm.browser.example/webapp/quickdail/" + name + ".png" : "";
            send(exchange, 200, "application/json; charset=utf-8", ("{\"png-url\": \"" + icon + "\"}").getBytes("UTF-8"));
        }
    }

    /**
     * The reader's data in data/reader/: the channel catalogue (category.json) and one feed a
     * channel (feeds/<section_id>.json: a JSON array with one news {"id", "title", "fromuri",
     * "creator", "updated" in seconds, "icon", "info" as HTML} a line, newest first; the HTML
     * quotes its attributes with '). Shared by the reader handlers below.
     */
    static final class ReaderData {
        private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");
        private static final Pattern UPDATED = Pattern.compile("\"updated\"\\s*:\\s*(\\d+)");
        private static final Pattern INFO = Pattern.compile("(\"info\"\\s*:\\s*\")([^\"]*)\"");
        private static final Pattern FIRST_PARAGRAPH = Pattern.compile("<p>.*?</p>");
        private static final Pattern SECTION = Pattern.compile("\"section_id\"\\s*:\\s*\"([^\"]*)\"");
        private static final Pattern TITLE = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"");
        private static final Pattern SECTION_NAME = Pattern.compile("[A-Za-z0-9_]+");

        final File catalogue;
        private final File feeds;

        ReaderData(File readerDir) {
            this.catalogue = new File(readerDir, "category.json");
            this.feeds = new File(readerDir, "feeds");
        }

        /** The value of a query parameter, decoded, or null. */
        static String param(HttpExchange exchange, String name) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher value = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
            return value.find() ? URLDecoder.decode(value.group(1), "UTF-8") : null;
        }

        static int intParam(HttpExchange exchange, String name, int otherwise) throws IOException {
            String value = param(exchange, name);
            return value != null && value.matches("\\d{1,9}") ? Integer.parseInt(value) : otherwise;
        }

        /** The news of a channel, one JSON object each, newest first; none for a channel without a feed. */
        List<String> news(String sectionId) throws IOException {
            File file = new File(feeds, sectionId + ".json");
            if (sectionId == null || !SECTION_NAME.matcher(sectionId).matches() || !file.isFile()) {
                return new ArrayList<String>();
            }
            return jsonLines(file.toPath());
        }

        /** The channels that have a feed. */
        List<String> sectionIds() {
            List<String> ids = new ArrayList<String>();
            String[] names = feeds.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith(".json")) {
                    ids.add(name.substring(0, name.length() - 5));
                }
            }
            return ids;
        }

        /** The news of the channel with this id, or null. */
        String find(String sectionId, String id) throws IOException {
            for (String news : news(sectionId)) {
                if (String.valueOf(number(ID, news)).equals(id)) {
                    return news;
                }
            }
            return null;
        }

        static long number(Pattern pattern, String news) {
            Matcher number = pattern.matcher(news);
            return number.find() ? Long.parseLong(number.group(1)) : -1;
        }

        static long id(String news) {
            return number(ID, news);
        }

        static long updated(String news) {
            return number(UPDATED, news);
        }

        /** The HTML of the news. */
        static String body(String news) {
            Matcher info = INFO.matcher(news);
            return info.find() ? info.group(2) : "";
        }

        /** The news with its "info" cut to the first paragraph, the summary of info type "1". */
        static String summary(String news) {
            Matcher info = INFO.matcher(news);
            if (!info.find()) {
                return news;
            }
            Matcher first = FIRST_PARAGRAPH.matcher(info.group(2));
            String summary = first.find() ? first.group() : info.group(2);
            return news.substring(0, info.start(2)) + summary + news.substring(info.end(2));
        }

        /** The news with the channel it belongs to as its "section_id". */
        static String withSection(String news, String sectionId) {
            return "{\"section_id\": \"" + sectionId + "\", " + news.substring(1);
        }

        /**
         * The parent ("0" for a top channel) and title of a channel in the catalogue, or null. The
         * catalogue has one channel a line; a line with "subsection" opens the list of the
         * channel's subchannels, which a line starting with "]}" closes.
         */
        String[] channel(String sectionId) throws IOException {
            String parent = "0";
            for (String line : new String(Files.readAllBytes(catalogue.toPath()), "UTF-8").split("\n")) {
                line = line.trim();
                Matcher section = SECTION.matcher(line);
                if (section.find()) {
                    Matcher title = TITLE.matcher(line);
                    if (section.group(1).equals(sectionId) && title.find()) {
                        return new String[] { parent, title.group(1) };
                    }
                    if (line.contains("\"subsection\"")) {
                        parent = section.group(1);
                    }
                }
                if (line.startsWith("]}")) {
                    parent = "0";
                }
            }
            return null;
        }

        static String quote(String text) {
            return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
    }

    /**
     * Answers the channel catalogue (ReaderConfig.CATEGORY_URL): the whole catalogue
     * {"version": "n", "channel": [...]} when its version is newer than the client's
     * "local_version", otherwise "{}", which the client takes as nothing to update.
     */
    static final class ReaderCategoryHandler implements HttpHandler {
        private static final Pattern FILE_VERSION = Pattern.compile("\"version\"\\s*:\\s*\"?(\\d+)");

        private final ReaderData data;

        ReaderCategoryHandler(ReaderData data) {
            this.data = data;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] catalogue = Files.readAllBytes(data.catalogue.toPath());
            Matcher version = FILE_VERSION.matcher(new String(catalogue, "UTF-8"));
            if (version.find() && Integer.parseInt(version.group(1)) <= ReaderData.intParam(exchange, "local_version", 0)) {
                catalogue = "{}".getBytes("UTF-8");
            }
            send(exchange, 200, "application/json; charset=utf-8", catalogue);
        }
    }

    /**
     * Answers a channel's news (ReaderConfig.CHANNEL_URL, ReaderModeManager.buildChannelUrl): the
     * newest "size" news of the channel's feed (20 when not sent), newest first, for a "top"
     * load and for a "bottom" one alike (the client asks a bottom load for the news it
     * holds plus the next ones and keeps the new). Info type "1" cuts each "info" to its first
     * paragraph, "2" keeps the full text. A channel with no feed has no news. For an RSS channel
     * (RSS_CHANNEL_URL) the page is wrapped as {"section_id": <the channel's parent in the
     * catalogue>, "title", "data": <the page as a JSON string>}.
     */
    static final class ReaderNewsHandler implements HttpHandler {
        private final ReaderData data;
        private final boolean rss;

        ReaderNewsHandler(ReaderData data, boolean rss) {
            this.data = data;
            this.rss = rss;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String sectionId = ReaderData.param(exchange, "section_id");
            if (sectionId == null) {
                send(exchange, 400, "text/plain", "no section_id".getBytes("UTF-8"));
                return;
            }
            int size = ReaderData.intParam(exchange, "size", 20);
            boolean full = "2".equals(ReaderData.param(exchange, "info_type"));
            List<String> news = data.news(sectionId);
            List<String> page = new ArrayList<String>();
            for (int i = 0; i < news.size() && i < size; i++) {
                page.add(full ? news.get(i) : ReaderData.summary(news.get(i)));
            }
            String answer = jsonArray(page);
            if (rss) {
                String[] channel = data.channel(sectionId);
                answer = "{\"section_id\": " + ReaderData.quote(channel == null ? "" : channel[0])
                        + ", \"title\": " + ReaderData.quote(channel == null ? "" : channel[1])
                        + ", \"data\": " + ReaderData.quote(answer) + "}";
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
        }
    }

    /**
     * Answers one news by "section_id" and "id": at "/reader/body"
     * (ReaderModeManager.getBodyUrl) its full text as HTML, at "/reader/article"
     * (ReaderModeManager.buildNewsUrl, the page a pushed news opens) the news as JSON with its
     * full text and "section_id". A news the channel's feed does not hold gets 404.
     */
    static final class ReaderArticleHandler implements HttpHandler {
        private final ReaderData data;
        private final boolean bodyOnly;

        ReaderArticleHandler(ReaderData data, boolean bodyOnly) {
            this.data = data;
            this.bodyOnly = bodyOnly;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String sectionId = ReaderData.param(exchange, "section_id");
            String news = data.find(sectionId, ReaderData.param(exchange, "id"));
            if (news == null) {
                send(exchange, 404, "text/plain", "no such news".getBytes("UTF-8"));
            } else if (bodyOnly) {
                send(exchange, 200, "text/html; charset=utf-8", ReaderData.body(news).getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        ReaderData.withSection(news, sectionId).getBytes("UTF-8"));
            }
        }
    }

    /**
     * Answers the hot news of a device (ReaderConfig.HOT_NEWS_URL, "?device_id=<device>"): the
     * newest news of all feeds that this device has not been sent yet, as JSON with its full text
     * and "section_id"; "{}" once it has had them all. What each device was sent is kept in memory.
     */
    static final class HotNewsHandler implements HttpHandler {
        private final ReaderData data;
        private final Map<String, Set<String>> sent = new ConcurrentHashMap<String, Set<String>>();

        HotNewsHandler(ReaderData data) {
            this.data = data;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String device = ReaderData.param(exchange, "device_id");
            if (device == null || device.length() == 0) {
                send(exchange, 400, "text/plain", "no device".getBytes("UTF-8"));
                return;
            }
            Set<String> had = sent.computeIfAbsent(device, d -> ConcurrentHashMap.newKeySet());
            String answer = "{}";
            synchronized (had) {
                String hot = null;
                String hotSection = null;
                for (String sectionId : data.sectionIds()) {
                    for (String news : data.news(sectionId)) {
                        if (!had.contains(sectionId + "/" + ReaderData.id(news))
                                && (hot == null || ReaderData.updated(news) > ReaderData.updated(hot))) {
                            hot = news;
                            hotSection = sectionId;
                        }
                    }
                }
                if (hot != null) {
                    had.add(hotSection + "/" + ReaderData.id(hot));
                    answer = ReaderData.withSection(hot, hotSection);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
        }
    }

    /**
     * Serves the files of data/download/ as downloads: "/download/<name>" names the file in its
     * path, "/download/get?file=<name>" only in its query, so that the name the browser saves it
     * under comes from the Content-Disposition header. The answer carries Content-Length,
     * Content-Disposition (attachment, the file's name) and Accept-Ranges; a "Range: bytes=<from>-"
     * request gets the rest of the file from there (206 with Content-Range), which lets a paused
     * download go on. No such file gets 404, a range past the end 416.
     */
    static final class DownloadHandler implements HttpHandler {
        private static final Pattern FILE = Pattern.compile("(?:^|&)file=([^&]*)");
        private static final Pattern RANGE = Pattern.compile("^bytes=(\\d{1,18})-$");
        private final Path root;

        DownloadHandler(File dir) {
            this.root = dir.toPath().toAbsolutePath().normalize();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/download/".length());
            if ("get".equals(name)) {
                String query = exchange.getRequestURI().getRawQuery();
                Matcher m = FILE.matcher(query == null ? "" : query);
                name = m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : "";
            }
            Path file = root.resolve(name).normalize();
            if (name.length() == 0 || !file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("no download " + name).getBytes("UTF-8"));
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String fileName = file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String type = fileName.endsWith(".txt") ? "text/plain" : fileName.endsWith(".zip") ? "application/zip"
                    : "application/octet-stream";
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = RANGE.matcher(range == null ? "" : range.trim());
            if (!m.matches()) {
                send(exchange, 200, type, body);
                return;
            }
            long from = Long.parseLong(m.group(1));
            if (from >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[body.length - (int) from];
            System.arraycopy(body, (int) from, rest, 0, rest.length);
            send(exchange, 206, type, rest);
        }
    }

    /** The name=value pairs of a query or a form body, decoded; none for null. */
    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    /**
     * Answers the skin store's list: a JSON array with one skin a line, {"id", "name", "thumbnail",
     * "url"}, one for each picture <id>.png in the folder, its thumbnail the picture itself
     * ("/skins/<id>.png") and its package "/skin/zip/<id>.zip".
     */
    static final class SkinListHandler implements HttpHandler {
        private final File dir;

        SkinListHandler(File dir) {
            this.dir = dir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            List<String> skins = new ArrayList<String>();
            String[] names = dir.list();
            if (names != null) {
                java.util.Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(".png")) {
                        String id = name.substring(0, name.length() - 4);
                        skins.add("{\"id\": \"" + id + "\", \"name\": \"" + id + "\", \"thumbnail\": \"/skins/" + name
                                + "\", \"url\": \"/skin/zip/" + id + ".zip\"}");
                    }
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", jsonArray(skins).getBytes("UTF-8"));
        }
    }

    /**
     * Answers "/skin/zip/<id>.zip" with a zip that holds the picture <id>.png of the folder, made
     * when asked; 404 for a skin it does not hold.
     */
    static final class SkinZipHandler implements HttpHandler {
        private final Path root;

        SkinZipHandler(File dir) {
            this.root = dir.toPath().toAbsolutePath().normalize();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/skin/zip/".length());
            String id = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : "";
            Path picture = root.resolve(id + ".png").normalize();
            if (id.length() == 0 || !picture.startsWith(root) || !Files.isRegularFile(picture)) {
                send(exchange, 404, "text/plain", ("no skin " + name).getBytes("UTF-8"));
                return;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            zip.putNextEntry(new java.util.zip.ZipEntry(id + ".png"));
            zip.write(Files.readAllBytes(picture));
            zip.closeEntry();
            zip.close();
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
            send(exchange, 200, "application/zip", bytes.toByteArray());
        }
    }

    /**
     * Answers with a file. Built with a file, it answers every request with that file; built with a
     * directory, it answers a path with the file at that path under it ("/res/addons.xml" is
     * data/res/addons.xml). The query is not used; a path with no file gets 404.
     */
    static final class FileHandler implements HttpHandler {
        private final Path root;

        FileHandler(File file) {
            this.root = file.toPath().toAbsolutePath().normalize();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Path file = root;
            if (Files.isDirectory(root)) {
                file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            }
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("no file for " + exchange.getRequestURI().getPath()).getBytes("UTF-8"));
                return;
            }
            send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        }

        private static String contentType(String name) {
            if (name.endsWith(".json")) {
                return "application/json; charset=utf-8";
            } else if (name.endsWith(".xml")) {
                return "text/xml; charset=utf-8";
            } else if (name.endsWith(".png")) {
                return "image/png";
            }
            return "application/octet-stream";
        }
    }
}
