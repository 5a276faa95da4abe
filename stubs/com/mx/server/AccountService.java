package com.mx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the sign-in service (com.mx.account.AccountManager and RegisterManager, at
 * "/v1/<command>" of the sns.user.vendor(-cn).example hosts); it is not part of the app. It keeps
 * the accounts it is sent in memory and answers with the error codes the app's RegisterUtils
 * knows, as JSON {"code": n, ...}:
 * register (account, pwd, type "email" or "mobile" with cc and code) - 103 missing field, 102 bad
 * password (6 to 20), 13 bad e-mail, 1 e-mail taken, 50 bad number, 108 no code asked for the
 * number, 60 wrong code, 7 number taken;
 * verify_code (mobile, cc) - 50 bad number, 7 number taken, 49 asked again within 60 s; the code
 * is "sent by SMS": printed, and kept for "/v1/sms_inbox?mobile=" (the phone's inbox);
 * login (account, pwd) - 15 wrong account or password, else a new session {"userid", "name",
 * "hashkey", "maxauth"}, each signed-in device its own; autologin (userid, hashkey) - 15 unless it
 * is one of the account's sessions;
 * request_token?command=X&device=D - a third-party sign-in: the session of the account of that
 * provider and device, made on first use (the provider's own pages are left out);
 * country_code (country, e.g. "CN") - {"cc": "86"}, 6 for a country it does not know.
 */
final class AccountService implements HttpHandler {

    private static final String[][] COUNTRY_CODES = {
        {"CN", "86"}, {"US", "1"}, {"GB", "44"}, {"DE", "49"}, {"JP", "81"}, {"HK", "852"}};

    /** An account: user id, name, password, and the session keys of its signed-in devices. */
    static final class Entry {
        String userId;
        String name;
        String pwd;
        final java.util.Set<String> sessions = new java.util.HashSet<String>();
    }

    private final Map<String, Entry> accounts = new ConcurrentHashMap<String, Entry>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> smsTimes = new ConcurrentHashMap<String, Long>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String command = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = ReplacementServer.form(exchange.getRequestURI().getRawQuery());
        form.putAll(ReplacementServer.form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
        String answer;
        synchronized (this) {
            if ("register".equals(command)) {
                answer = register(form);
            } else if ("verify_code".equals(command)) {
                answer = verifyCode(form);
            } else if ("login".equals(command)) {
                Entry entry = accounts.get(get(form, "account"));
                answer = entry == null || !entry.pwd.equals(get(form, "pwd")) ? code(15) : session(entry);
            } else if ("autologin".equals(command)) {
                Entry entry = byUserId(get(form, "userid"));
                answer = entry == null || !entry.sessions.contains(get(form, "hashkey"))
                        ? code(15) : session(entry);
            } else if ("request_token".equals(command)) {
                answer = thirdParty(get(form, "command"), get(form, "device"));
            } else if ("country_code".equals(command)) {
                answer = code(6);
                for (String[] pair : COUNTRY_CODES) {
                    if (pair[0].equalsIgnoreCase(get(form, "country"))) {
                        answer = "{\"code\":0,\"cc\":\"" + pair[1] + "\"}";
                    }
                }
            } else if ("sms_inbox".equals(command)) {
                String sms = smsCodes.get(get(form, "mobile"));
                ReplacementServer.send(exchange, sms == null ? 404 : 200, "text/plain", (sms == null ? "" : sms).getBytes("UTF-8"));
                return;
            } else {
                ReplacementServer.send(exchange, 404, "text/plain", "unknown command".getBytes("UTF-8"));
                return;
            }
        }
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
    }

    private String register(Map<String, String> form) {
        String account = get(form, "account");
        String pwd = get(form, "pwd");
        if (account.length() == 0 || pwd.length() == 0) {
            return code(103);
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return code(102);
        }
        if ("mobile".equals(get(form, "type"))) {
            if (!account.matches("\\d+")) {
                return code(50);
            }
            if (accounts.containsKey(account)) {
                return code(7);
            }
            String sent = smsCodes.get(account);
            if (sent == null) {
                return code(108);
            }
            if (!sent.equals(get(form, "code"))) {
                return code(60);
            }
            smsCodes.remove(account);
        } else {
            if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return code(13);
            }
            if (accounts.containsKey(account)) {
                return code(1);
            }
        }
        Entry entry = new Entry();
        entry.userId = String.valueOf(nextUserId++);
        entry.name = account;
        entry.pwd = pwd;
        accounts.put(account, entry);
        return code(0);
    }

    private String verifyCode(Map<String, String> form) {
        String mobile = get(form, "mobile");
        if (!mobile.matches("\\d+")) {
            return code(50);
        }
        if (accounts.containsKey(mobile)) {
            return code(7);
        }
        Long last = smsTimes.get(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last < 60000L) {
            return code(49);
        }
        String sms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, sms);
        smsTimes.put(mobile, now);
        System.out.println("AccountService: SMS to +" + get(form, "cc") + " " + mobile + ": code " + sms);
        return code(0);
    }

    private String thirdParty(String command, String device) {
        String provider = command.replaceAll("RequestToken.*$", "");
        if (provider.length() == 0) {
            return code(6);
        }
        String name = provider + ":" + (device.length() == 0 ? "device" : device);
        Entry entry = accounts.get(name);
        if (entry == null) {
            entry = new Entry();
            entry.userId = String.valueOf(nextUserId++);
            entry.name = name;
            entry.pwd = Long.toHexString(random.nextLong());
            accounts.put(name, entry);
        }
        return session(entry);
    }

    /** A new session key for the account, and the answer that carries it. */
    private String session(Entry entry) {
        String hashKey = Long.toHexString(random.nextLong());
        entry.sessions.add(hashKey);
        return "{\"code\":0,\"userid\":\"" + entry.userId + "\",\"name\":" + quote(entry.name)
                + ",\"hashkey\":\"" + hashKey + "\",\"maxauth\":\"1\"}";
    }

    /** True when hashKey is a session of the account with the user id (FileSyncService, TransfileService). */
    synchronized boolean isSession(String userId, String hashKey) {
        Entry entry = byUserId(userId);
        return entry != null && entry.sessions.contains(hashKey);
    }

    private Entry byUserId(String userId) {
        for (Entry entry : accounts.values()) {
            if (entry.userId.equals(userId)) {
                return entry;
            }
        }
        return null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String code(int code) {
        return "{\"code\":" + code + "}";
    }

    private static String get(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value.trim();
    }
}
