/*
 * Records reporting requests and serves a per-device feedback exchange from memory, with all state
 * guarded by the lock on the one handler instance. handle reads the whole body before taking the
 * lock, then picks a branch by path prefix. Feedback paths key their reply lists and seen counts
 * by the trimmed d parameter, which is the empty string when d is absent. Every other path except
 * /stats/kept appends a JSON object of path and query, and a POST turns its multipart body into a
 * query string through parts. The answer is sent after the lock is released, always with status
 * 200.
 */
package com.mx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the statistics and feedback services of the app; it is not part of the app. It
 * keeps in memory what it is sent and answers 200.
 * Reports: "/phone-1/online" (the daily online query of OnlineStatisticsTask, with its vrf
 * signature), "/mx4/enc" and "/rss/enc" (keyid and data in the query: push statistics, install
 * report, behaviour counts, share reports) and "/mx4/android_userreadlog/" (the reader's records,
 * keyid and data posted as multipart/form-data). GET "/stats/kept" lists the reports kept so far
 * as a JSON array, {"path", "query"} each, a posted form given as a query too.
 * Feedback ("/mobile/", AppConfig.feedbackUrl): "check?d=<device>" answers {"messages": n}, the
 * replies the device has not seen; a POST to "reply?d=<device>" adds the posted text as a reply,
 * as the service's staff do; GET "?d=<device>" is the feedback page with the device's replies,
 * which counts them as seen; a POST to it keeps the feedback.
 */
final class StatsService implements HttpHandler {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*)", Pattern.DOTALL);

    private final List<String> reports = new ArrayList<String>();
    /** device -> replies; seen -> how many of them the device has seen. */
    private final Map<String, List<String>> replies = new HashMap<String, List<String>>();
    private final Map<String, Integer> seen = new HashMap<String, Integer>();
    private final List<String> feedback = new ArrayList<String>();

    /** Registers the service's paths. */
    static void addTo(Map<String, HttpHandler> handlers) {
        StatsService service = new StatsService();
        handlers.put("/phone-1/online", service);
        handlers.put("/mx4/", service);
        handlers.put("/rss/enc", service);
        handlers.put("/stats/kept", service);
        handlers.put("/mobile/", service);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean post = "POST".equals(exchange.getRequestMethod());
        String type = "text/plain; charset=utf-8";
        String answer = "ok";
        synchronized (this) {
            if (path.startsWith("/mobile/")) {
                String device = get(ReplacementServer.form(query), "d");
                List<String> list = replies.get(device);
                if (list == null) {
                    list = new ArrayList<String>();
                    replies.put(device, list);
                }
                int seenCount = seen.containsKey(device) ? seen.get(device) : 0;
                if (path.startsWith("/mobile/check")) {
                    type = "application/json; charset=utf-8";
                    answer = "{\"messages\": " + (list.size() - seenCount) + "}";
                } else if (path.startsWith("/mobile/reply")) {
                    list.add(new String(body, "UTF-8"));
                } else if (post) {
                    feedback.add(device + ": " + new String(body, "UTF-8"));
                } else {
                    seen.put(device, list.size());
                    type = "text/html; charset=utf-8";
                    StringBuilder page = new StringBuilder("<html><body><h1>Feedback</h1><ul>");
                    for (String reply : list) {
                        page.append("<li>").append(reply.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
                    }
                    answer = page.append("</ul></body></html>").toString();
                }
            } else if (path.startsWith("/stats/kept")) {
                type = "application/json; charset=utf-8";
                answer = ReplacementServer.jsonArray(reports);
            } else {
                String kept = query == null ? "" : query;
                if (post) {
                    kept = parts(exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, "UTF-8"));
                }
                reports.add("{\"path\": " + quote(path) + ", \"query\": " + quote(kept) + "}");
            }
        }
        ReplacementServer.send(exchange, 200, type, answer.getBytes("UTF-8"));
    }

    /** The fields of a multipart/form-data body as a query string. */
    private static String parts(String contentType, String body) throws IOException {
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return body;
        }
        StringBuilder query = new StringBuilder();
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            Matcher m = PART.matcher(part);
            if (m.find()) {
                String value = m.group(2);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(m.group(1), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return query.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String get(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value.trim();
    }
}
