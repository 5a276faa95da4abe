package com.mx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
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
        handlers.put("/", new FileHandler(dataDir));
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
