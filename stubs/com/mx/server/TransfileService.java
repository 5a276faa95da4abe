/*
 * Holds device queues, shares and nicknames in memory for one account service and file store, with
 * every map guarded by the handler's own monitor. handle hands /push/poll to poll before taking
 * the lock, since poll waits on that monitor itself; every other path is handled in one
 * synchronized block and answered after it. Messages enter a queue only through queue, whose
 * notifyAll wakes the waiting polls. A poll returns once its user/device key is present in queues
 * and removes that whole list, while action=get removes only the dsnd messages. take drops a queue
 * that it empties, so the containsKey test in poll sees only queues that hold messages. polling
 * counts the waiting polls per key, and action=list reports a device online while that count is
 * above zero. JSON bodies are read with regular expressions: fields keeps the first match of each
 * string or integer field name, and quote escapes only backslashes and double quotes.
 */
package com.mx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local replacement for the send service of the app (MxDataTransfer and its tasks, the push client
 * cloud.push.PushClient); it is not part of the app. It keeps everything in memory, a user by the
 * userid that AccountService gave out, and takes a request only with that account's current
 * session key (authkey, hashkey or key).
 * "/transfile/device" (transfile.example): form POST action=send (user, authkey, device,
 * to_device, path, type, screen_name) queues a message for to_device; action=init (name) names the
 * sending device; GET action=get (user, authkey, device) answers the device's queued messages of
 * other devices as a JSON array and takes them from the queue (the offline fetch; what the push
 * service itself sends stays for the push channel), action=list answers the account's devices
 * [{"device", "name", "type", "online"}], action=delete (path) drops the messages of that path and
 * the account's "dsnd" file there.
 * A message is {"id", "action": "dsnd", "user_id", "from_device", "from_name", "type", "path",
 * "screen_name"}.
 * "/share": JSON POST {user_id, authkey, device, targets, path, type, screen_name, message}, kept
 * for each target; {"code": "200"}, "420" when the user already has 100 shares. GET
 * "/share?target=a" lists the shares kept for the address a.
 * "/v1/contacts/" (contacts-u.cloud.example): POST sendfile/setnickname {user_id, key, contacts:
 * [{contact, nickName}]} keeps the nicknames, {"code": "200"}; GET sendfile/nicknames?user_id=
 * lists them.
 * "/push/poll?userid=&hashkey=&device=": the push channel, a long poll: it answers the device's
 * queued messages as a JSON array as soon as there are any, or an empty array after 20 s; while a
 * poll waits the device counts as online. The anonymous login "0" gets only the empty array.
 * "/push/send?userid=&device=" queues the posted JSON object for that device, as the push service
 * does for the messages it originates (hot news: {"type": "hot_news", "no": n}).
 */
final class TransfileService implements HttpHandler {

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)");

    private final AccountService accounts;
    private final FileSyncService files;
    /** user id -> device id -> device name ("" until the device names itself). */
    private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    /** user id + "/" + device id -> queued messages (JSON objects). */
    private final Map<String, List<String>> queues = new HashMap<String, List<String>>();
    /** user id + "/" + device id -> number of polls waiting. */
    private final Map<String, Integer> polling = new HashMap<String, Integer>();
    /** target address -> shares (the posted JSON). */
    private final Map<String, List<String>> shares = new LinkedHashMap<String, List<String>>();
    private final Map<String, Integer> shareCounts = new HashMap<String, Integer>();
    /** user id -> contact -> nickname. */
    private final Map<String, Map<String, String>> nicknames = new HashMap<String, Map<String, String>>();
    private int nextId = 1;

    TransfileService(AccountService accounts, FileSyncService files) {
        this.accounts = accounts;
        this.files = files;
    }

    /** Registers the service's paths. */
    static void addTo(Map<String, HttpHandler> handlers, AccountService accounts, FileSyncService files) {
        TransfileService service = new TransfileService(accounts, files);
        handlers.put("/transfile/", service);
        handlers.put("/share", service);
        handlers.put("/v1/contacts/", service);
        handlers.put("/push/", service);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        Map<String, String> form = ReplacementServer.form(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/push/poll")) {
            poll(exchange, form);
            return;
        }
        int status = 200;
        String answer;
        synchronized (this) {
            if (path.startsWith("/transfile/device")) {
                form.putAll(ReplacementServer.form(body));
                if (!accounts.isSession(get(form, "user"), get(form, "authkey"))) {
                    status = 403;
                    answer = "{\"code\":\"403\"}";
                } else {
                    answer = device(form);
                }
            } else if (path.startsWith("/share") && "GET".equals(exchange.getRequestMethod())) {
                List<String> list = shares.get(get(form, "target"));
                answer = ReplacementServer.jsonArray(list == null ? new ArrayList<String>() : list);
            } else if (path.startsWith("/share")) {
                Map<String, String> json = fields(body);
                if (!accounts.isSession(get(json, "user_id"), get(json, "authkey"))) {
                    answer = "{\"code\":\"403\"}";
                } else {
                    answer = share(get(json, "user_id"), body);
                }
            } else if (path.endsWith("/setnickname")) {
                Map<String, String> json = fields(body);
                String user = get(json, "user_id");
                if (!accounts.isSession(user, get(json, "key"))) {
                    answer = "{\"code\":\"403\"}";
                } else {
                    Map<String, String> names = nicknames.get(user);
                    if (names == null) {
                        names = new LinkedHashMap<String, String>();
                        nicknames.put(user, names);
                    }
                    Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body);
                    while (m.find()) {
                        Map<String, String> contact = fields(m.group());
                        if (contact.containsKey("contact")) {
                            names.put(contact.get("contact"), get(contact, "nickName"));
                        }
                    }
                    answer = "{\"code\":\"200\"}";
                }
            } else if (path.endsWith("/nicknames")) {
                Map<String, String> names = nicknames.get(get(form, "user_id"));
                List<String> list = new ArrayList<String>();
                if (names != null) {
                    for (Map.Entry<String, String> entry : names.entrySet()) {
                        list.add("{\"contact\":" + quote(entry.getKey()) + ",\"nickName\":" + quote(entry.getValue()) + "}");
                    }
                }
                answer = ReplacementServer.jsonArray(list);
            } else if (path.startsWith("/push/send")) {
                queue(get(form, "userid"), get(form, "device"), body.trim());
                answer = "{\"code\":\"200\"}";
            } else {
                status = 404;
                answer = "{\"code\":\"404\"}";
            }
        }
        ReplacementServer.send(exchange, status, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
    }

    private String device(Map<String, String> form) {
        String user = get(form, "user");
        String device = get(form, "device");
        String action = get(form, "action");
        known(user, device);
        if ("send".equals(action)) {
            String to = get(form, "to_device");
            if (to.length() == 0) {
                return "{\"code\":\"400\"}";
            }
            known(user, to);
            String message = "{\"id\":\"" + (nextId++) + "\",\"action\":\"dsnd\",\"user_id\":" + quote(user)
                    + ",\"from_device\":" + quote(device) + ",\"from_name\":" + quote(devices.get(user).get(device))
                    + ",\"type\":" + quote(get(form, "type")) + ",\"path\":" + quote(get(form, "path"))
                    + ",\"screen_name\":" + quote(get(form, "screen_name")) + "}";
            queue(user, to, message);
            return "{\"code\":\"200\"}";
        } else if ("get".equals(action)) {
            return ReplacementServer.jsonArray(take(user + "/" + device, "\"action\":\"dsnd\""));
        } else if ("init".equals(action)) {
            devices.get(user).put(device, get(form, "name"));
            return "{\"code\":\"200\"}";
        } else if ("list".equals(action)) {
            List<String> list = new ArrayList<String>();
            for (Map.Entry<String, String> entry : devices.get(user).entrySet()) {
                Integer waiting = polling.get(user + "/" + entry.getKey());
                list.add("{\"device\":" + quote(entry.getKey()) + ",\"name\":" + quote(entry.getValue())
                        + ",\"type\":\"device/phone\",\"online\":" + (waiting != null && waiting > 0) + "}");
            }
            return ReplacementServer.jsonArray(list);
        } else if ("delete".equals(action)) {
            String needle = "\"path\":" + quote(get(form, "path"));
            for (String key : new ArrayList<String>(queues.keySet())) {
                if (key.startsWith(user + "/")) {
                    take(key, needle);
                }
            }
            files.remove("dsnd", user, get(form, "path"));
            return "{\"code\":\"200\"}";
        }
        return "{\"code\":\"400\"}";
    }

    private String share(String user, String body) {
        Integer count = shareCounts.get(user);
        if (count != null && count >= 100) {
            return "{\"code\":\"420\"}";
        }
        shareCounts.put(user, count == null ? 1 : count + 1);
        Matcher targets = Pattern.compile("\"targets\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
        if (targets.find()) {
            Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(targets.group(1));
            while (m.find()) {
                String target = unquote(m.group(1));
                List<String> list = shares.get(target);
                if (list == null) {
                    list = new ArrayList<String>();
                    shares.put(target, list);
                }
                list.add(body.trim());
            }
        }
        return "{\"code\":\"200\"}";
    }

    private void known(String user, String device) {
        Map<String, String> list = devices.get(user);
        if (list == null) {
            list = new LinkedHashMap<String, String>();
            devices.put(user, list);
        }
        if (device.length() > 0 && !list.containsKey(device)) {
            list.put(device, "");
        }
    }

    /** Takes the queued messages of key that hold needle; a queue left empty is dropped. */
    private List<String> take(String key, String needle) {
        List<String> taken = new ArrayList<String>();
        List<String> queued = queues.get(key);
        for (int i = 0; queued != null && i < queued.size(); i++) {
            if (queued.get(i).contains(needle)) {
                taken.add(queued.remove(i--));
            }
        }
        if (queued != null && queued.isEmpty()) {
            queues.remove(key);
        }
        return taken;
    }

    private void queue(String user, String device, String message) {
        String key = user + "/" + device;
        List<String> list = queues.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            queues.put(key, list);
        }
        list.add(message);
        notifyAll();
    }

    /** The long poll of the push channel. */
    private void poll(HttpExchange exchange, Map<String, String> form) throws IOException {
        String user = get(form, "userid");
        String key = user + "/" + get(form, "device");
        List<String> list = null;
        synchronized (this) {
            if (!"0".equals(user) && accounts.isSession(user, get(form, "hashkey"))) {
                known(user, get(form, "device"));
                Integer waiting = polling.get(key);
                polling.put(key, waiting == null ? 1 : waiting + 1);
                long end = System.currentTimeMillis() + 20000L;
                try {
                    while (!queues.containsKey(key) && System.currentTimeMillis() < end) {
                        wait(Math.max(1, end - System.currentTimeMillis()));
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                polling.put(key, polling.get(key) - 1);
                list = queues.remove(key);
            }
        }
        String answer = ReplacementServer.jsonArray(list == null ? new ArrayList<String>() : list);
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
    }

    /** The top-level string and number fields of a JSON object. */
    private static Map<String, String> fields(String json) {
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            if (!map.containsKey(m.group(1))) {
                map.put(m.group(1), m.group(3) != null ? unquote(m.group(3)) : m.group(2));
            }
        }
        return map;
    }

    private static String unquote(String text) {
        return text.replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static String quote(String text) {
        return "\"" + (text == null ? "" : text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String get(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }
}
