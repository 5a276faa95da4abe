package com.mx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement for the file sync server (cloud.CloudFileSyncManager and FileSyncClient, host
 * cs-s.example) and the tabs page (TabSyncer.getWebUrl, host mytabs-u.example); it is not part of
 * the app. It keeps, in memory, each user's files of each app area ("disk", "tbsc", "mxfav", ...)
 * as the client sends them:
 * POST /filesync/login (userid, hashkey) - {"code": 0} when it is the account's session at the
 * sign-in stand-in (AccountService), else {"code": -701};
 * /filesync/&lt;app&gt;/&lt;user id&gt;&lt;path&gt; with the account's session key in the "hashkey" header
 * (403 without it): GET returns the file (404 when there is none), PUT ?mode=overwrite or
 * ?mode=fail_conflict stores the body (409 when fail_conflict finds a file), DELETE removes the
 * file or the directory with everything under it (404 when there is nothing), and GET of the
 * area's root with ?action=list answers a JSON array of {"path", "size", "version"};
 * GET /?userid=&amp;deviceid=&amp;lang= - the tabs page: the tabs the user's other devices keep in
 * "tbsc" (files /&lt;device id&gt;/&lt;app hash&gt;/&lt;group id&gt;, each a JSON array of {"url", "title",
 * "current"}) as links, grouped by device. It stands in front of the catch-all "/" handler and
 * hands that every other request.
 */
final class FileSyncService implements HttpHandler {

    private static final String PREFIX = "/filesync/";
    /** One tab of a "tbsc" file: its url and title. */
    private static final Pattern TAB = Pattern.compile(
            "\\{[^{}]*?\"url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"[^{}]*?\"title\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** A stored file: its bytes and the time of its last change. */
    static final class Item {
        byte[] data;
        long version;
    }

    private final AccountService accounts;
    private final HttpHandler others;
    /** "app/user" to that area's files by path. */
    private final Map<String, TreeMap<String, Item>> areas = new HashMap<String, TreeMap<String, Item>>();

    FileSyncService(AccountService accounts, HttpHandler others) {
        this.accounts = accounts;
        this.others = others;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = ReplacementServer.form(exchange.getRequestURI().getRawQuery());
        if ("/".equals(path) && query.containsKey("userid") && query.containsKey("deviceid")) {
            tabsPage(exchange, query);
        } else if ((PREFIX + "login").equals(path)) {
            Map<String, String> form = ReplacementServer.form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            form.putAll(query);
            boolean ok = accounts.isSession(get(form, "userid"), get(form, "hashkey"));
            ReplacementServer.send(exchange, 200, "application/json; charset=utf-8",
                    ("{\"code\":" + (ok ? 0 : -701) + "}").getBytes("UTF-8"));
        } else if (path.startsWith(PREFIX)) {
            file(exchange, path.substring(PREFIX.length()), query);
        } else {
            others.handle(exchange);
        }
    }

    private void file(HttpExchange exchange, String rest, Map<String, String> query) throws IOException {
        String[] parts = rest.split("/", 3);
        if (parts.length < 2 || parts[0].length() == 0 || parts[1].length() == 0) {
            ReplacementServer.send(exchange, 404, "text/plain", "no area".getBytes("UTF-8"));
            return;
        }
        String user = parts[1];
        if (!accounts.isSession(user, exchange.getRequestHeaders().getFirst("hashkey"))) {
            ReplacementServer.send(exchange, 403, "text/plain", "not signed in".getBytes("UTF-8"));
            return;
        }
        String path = normalize(parts.length > 2 ? parts[2] : "");
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer = new byte[0];
        synchronized (this) {
            TreeMap<String, Item> area = area(parts[0], user);
            if ("GET".equals(method) && "list".equals(query.get("action"))) {
                List<String> entries = new ArrayList<String>();
                for (Map.Entry<String, Item> entry : area.entrySet()) {
                    entries.add("{\"path\":" + quote(entry.getKey()) + ",\"size\":" + entry.getValue().data.length
                            + ",\"version\":" + entry.getValue().version + "}");
                }
                answer = ReplacementServer.jsonArray(entries).getBytes("UTF-8");
            } else if ("GET".equals(method)) {
                Item item = area.get(path);
                if (item == null) {
                    status = 404;
                } else {
                    answer = item.data;
                }
            } else if ("PUT".equals(method)) {
                if (area.containsKey(path) && !"overwrite".equals(query.get("mode"))) {
                    status = 409;
                } else if (path.equals("/") || hasChildren(area, path)) {
                    status = 409;
                } else {
                    Item item = new Item();
                    item.data = body;
                    item.version = System.currentTimeMillis();
                    area.put(path, item);
                }
            } else if ("DELETE".equals(method)) {
                boolean found = area.remove(path) != null;
                String dir = path.endsWith("/") ? path : path + "/";
                found |= area.subMap(dir, dir + Character.MAX_VALUE).size() > 0;
                area.subMap(dir, dir + Character.MAX_VALUE).clear();
                status = found ? 200 : 404;
            } else {
                status = 405;
            }
        }
        ReplacementServer.send(exchange, status, "application/octet-stream", answer);
    }

    private void tabsPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        boolean cn = "cn".equals(query.get("lang"));
        String device = get(query, "deviceid");
        Map<String, List<String>> devices = new TreeMap<String, List<String>>();
        synchronized (this) {
            for (Map.Entry<String, Item> entry : area("tbsc", get(query, "userid")).entrySet()) {
                String[] parts = entry.getKey().split("/");
                if (parts.length < 2 || parts[1].equals(device)) {
                    continue;
                }
                List<String> links = devices.get(parts[1]);
                if (links == null) {
                    links = new ArrayList<String>();
                    devices.put(parts[1], links);
                }
                String tabs = new String(entry.getValue().data, "UTF-8");
                Matcher tab = TAB.matcher(tabs);
                while (tab.find()) {
                    links.add("<li><a href=\"" + html(unescape(tab.group(1))) + "\">" + html(unescape(tab.group(2))) + "</a></li>");
                }
            }
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        page.append(cn ? "其他设备上的标签页" : "Tabs on your other devices").append("</title></head><body>");
        if (devices.isEmpty()) {
            page.append("<p>").append(cn ? "没有其他设备的标签页" : "No tabs from other devices").append("</p>");
        }
        for (Map.Entry<String, List<String>> entry : devices.entrySet()) {
            page.append("<h3>").append(html(entry.getKey())).append("</h3><ul>");
            for (String link : entry.getValue()) {
                page.append(link);
            }
            page.append("</ul>");
        }
        page.append("</body></html>");
        ReplacementServer.send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes("UTF-8"));
    }

    /** Removes the user's file at path in the app's area, if there is one. */
    synchronized void remove(String app, String user, String path) {
        area(app, user).remove(normalize(path));
    }

    private TreeMap<String, Item> area(String app, String user) {
        String key = app + "/" + user;
        TreeMap<String, Item> area = areas.get(key);
        if (area == null) {
            area = new TreeMap<String, Item>();
            areas.put(key, area);
        }
        return area;
    }

    private static boolean hasChildren(TreeMap<String, Item> area, String path) {
        return !area.subMap(path + "/", path + "/" + Character.MAX_VALUE).isEmpty();
    }

    /** "/" plus the path's segments, with empty segments dropped ("//notes/" is "/notes"). */
    private static String normalize(String path) {
        StringBuilder normal = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                normal.append('/').append(segment);
            }
        }
        return normal.length() == 0 ? "/" : normal.toString();
    }

    private static String unescape(String text) {
        return text.replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String get(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value.trim();
    }
}
