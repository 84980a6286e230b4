/*
 * Serves the app's HTTP calls from one loopback server, with all state kept in memory under the
 * instance lock. Each request goes first to a stored file with that path, then to the firmware
 * check, then to a test-set answer or the path's handler. The result is wrapped as {status,
 * resultData}, and start() swaps the server setting that stop() puts back.
 */
package com.gn.nazapad.server;

import com.gn.nazapad.utils.ServerHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's cloud server, which can't be had here: a small HTTP server on this
 * machine (the JDK's HttpServer) serving the paths of ApiService, NoteApiService and
 * VersionService, the pen firmware check of the upgrade library (HttpRequest), and the files it
 * keeps. Users, SMS codes, tokens, avatars, notes and the firmware live in memory. The firmware
 * check answers {"code":"0","data":...} when a newer firmware is published, else another code
 * with a "msg". Every other answer is HTTP 200 with {"status":200,"resultData":...}, or another
 * status with the codes ErrorHandler reads: 1002 the user exists, 1004 no such user, 1005 wrong
 * password, 1008 wrong code, 1010 no valid token, 1016 code expired, 1021 no code asked for, 1023
 * a missing field. The SMS codes it "sends" are printed, and kept for codeSentTo.
 */
public class CloudServer {
    /** How long an SMS code stays good. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final int OK = 200;
    private static final String FIRMWARE_CHECK = "/api/v100/version/update";

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicLong ids = new AtomicLong(530237157644L);
    /** Keyed by area code + number. */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** The files served under /files/. */
    private final Map<String, byte[]> files = new HashMap<>();
    private String newestVersion = "1.0";
    private String apkPath;
    private String firmwareVersion;
    /** The app's server setting before start(). */
    private String replacedSetting;
    /** Answers a test has set for the next request of a path, as {status, resultData}. */
    private final Map<String, Object[]> nextAnswers = new HashMap<>();

    private static class User {
        String phone;
        String password;
        String nickname;
        String headPortrait = "";
        /** The user's notes by id, oldest first. */
        final Map<String, Map<String, Object>> notes = new LinkedHashMap<>();
    }

    private static class SentCode {
        String code;
        long sentAt;
    }

    private static class Answer extends RuntimeException {
        final int status;

        Answer(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }

    private CloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of this machine and points the app at it until stop(). */
    public static CloudServer start() throws IOException {
        CloudServer server = new CloudServer();
        server.replacedSetting = System.setProperty(ServerHost.PROPERTY, server.url());
        return server;
    }

    /** The server's address, e.g. "http://127.0.0.1:41234", as the app's nazapad.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (replacedSetting == null) {
            System.clearProperty(ServerHost.PROPERTY);
        } else {
            System.setProperty(ServerHost.PROPERTY, replacedSetting);
        }
    }

    /** The last code "sent" to the number, as the user would read it on the phone; null if none. */
    public synchronized String codeSentTo(String areaCode, String phone) {
        SentCode sent = codes.get(areaCode + phone);
        return sent == null ? null : sent.code;
    }

    /** Makes every code sent so far older than its lifetime. */
    public synchronized void expireCodes() {
        for (SentCode sent : codes.values()) {
            sent.sentAt -= CODE_LIFETIME_MS + 1;
        }
    }

    /** Publishes a release: the version check answers it, and the APK is served at its url. */
    public synchronized void release(String version, byte[] apk) {
        newestVersion = version;
        apkPath = "/files/app-" + version + ".apk";
        files.put(apkPath, apk);
    }

    /** Publishes a pen firmware: the firmware check offers it to older versions, and it is served. */
    public synchronized void firmware(String version, byte[] file) {
        firmwareVersion = version;
        files.put("/" + firmwarePath(), file);
    }

    /** Makes the next request of the path (e.g. "/yunbiji/getAllYunBiJi") answer this instead. */
    public synchronized void answerNext(String path, int status, Object resultData) {
        nextAnswers.put(path, new Object[]{status, resultData});
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // the firmware's URL has "//" after the host, which URI would read as an authority
            String path = URI.create(exchange.getRequestURI().toString().replaceFirst("^/+", "/")).getPath();
            byte[] body = readAll(exchange.getRequestBody());
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
                return;
            }
            Map<String, String> fields = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            List<Part> parts = new ArrayList<>();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parts = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            }
            if (FIRMWARE_CHECK.equals(path)) {
                Object answer;
                synchronized (this) {
                    answer = firmwareCheck(fields.get("version"));
                }
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("token");
            Object data;
            int status = OK;
            try {
                synchronized (this) {
                    Object[] next = nextAnswers.remove(path);
                    data = next == null ? answer(path, fields, parts, token, body) : next[1];
                    status = next == null ? OK : (Integer) next[0];
                }
            } catch (Answer a) {
                status = a.status;
                data = null;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("status", status);
            result.put("resultData", data);
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> fields, List<Part> parts, String token, byte[] body) {
        switch (path) {
            case "/loginBefore/getDmCountry":
                return countries();
            case "/loginBefore/getCode":
                return sendCode(required(fields, "mobilePrefix") + required(fields, "mobile"), required(fields, "type"));
            case "/loginBefore/registerORForgetPassword":
                return registerOrReset(fields);
            case "/loginBefore/login":
                return login(fields);
            case "/version/getVersionInfo": {
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("version", newestVersion);
                version.put("url", apkPath);
                return version;
            }
            default:
                return userAnswer(path, fields, parts, user(token), body);
        }
    }

    /** Relative, as the app puts it after the firmware host. */
    private String firmwarePath() {
        return "files/firmware/" + firmwareVersion + ".bin";
    }

    /** The published firmware if it is newer than the version the pen has ("1.4"). */
    private Object firmwareCheck(String version) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (firmwareVersion == null || version == null || !isOlder(version, firmwareVersion)) {
            answer.put("code", "1");
            answer.put("msg", "no newer firmware");
            return answer;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", Integer.parseInt(firmwareVersion.replace(".", "")));
        data.put("downloadPath", firmwarePath());
        data.put("content", "Firmware " + firmwareVersion);
        data.put("packageSize", files.get("/" + firmwarePath()).length + " bytes");
        answer.put("code", "0");
        answer.put("msg", "ok");
        answer.put("data", data);
        return answer;
    }

    /** Whether version a ("1.4") comes before b ("1.10"), part by part. */
    private static boolean isOlder(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    /** The paths that need a logged-in user's token. */
    private Object userAnswer(String path, Map<String, String> fields, List<Part> parts, User user, byte[] body) {
        switch (path) {
            case "/yunbiji/updataUserInfo":
                user.nickname = required(fields, "nickname");
                return null;
            case "/yunbiji/getUserInfo":
                return profile(user);
            case "/yunbiji/loginout":
                tokens.values().remove(user);
                return null;
            case "/yunbiji/headPortrait": {
                user.headPortrait = "/files/avatar/" + ids.incrementAndGet();
                files.put(user.headPortrait, parts.isEmpty() ? new byte[0] : parts.get(0).data);
                Map<String, Object> avatar = new LinkedHashMap<>();
                avatar.put("headPortrait", user.headPortrait);
                return avatar;
            }
            case "/yunbiji/uploadYunBiJiFromByte":
                return storeNotes(user, parts);
            case "/yunbiji/getAllYunBiJi":
                return notePage(user, Integer.parseInt(required(fields, "pageNo")), Integer.parseInt(required(fields, "pageSize")));
            case "/yunbiji/deleteYunBiJi":
                for (String id : gson.fromJson(required(fields, "ids"), String[].class)) {
                    Map<String, Object> note = user.notes.remove(id);
                    if (note != null) {
                        files.remove(note.get("imageurl"));
                        files.remove(note.get("fileurl"));
                    }
                }
                return null;
            case "/yunbiji/getYunBiJiFromByte":
                return Base64.getEncoder().encodeToString(files.get(note(user, required(fields, "id")).get("fileurl")));
            case "/yunbiji/getYunBiJi":
                return note(user, required(fields, "id"));
            case "/yunbiji/uploadYunBiJiFromJson": {
                // The body names stored notes ("time_name"); the answer is those notes.
                List<Object> named = new ArrayList<>();
                String[] names = gson.fromJson(new String(body, StandardCharsets.UTF_8), String[].class);
                for (Map<String, Object> note : user.notes.values()) {
                    for (String name : names) {
                        if (name.equals(note.get("filename"))) {
                            named.add(note);
                        }
                    }
                }
                return named;
            }
            default:
                throw new Answer(404);
        }
    }

    private Object sendCode(String phone, String type) {
        if (!phone.matches("\\d{5,20}")) {
            throw new Answer(1029);
        }
        if ("1".equals(type) && users.containsKey(phone)) {
            throw new Answer(1002);
        }
        if ("2".equals(type) && !users.containsKey(phone)) {
            throw new Answer(1004);
        }
        SentCode sent = new SentCode();
        sent.code = String.format("%06d", random.nextInt(1000000));
        sent.sentAt = System.currentTimeMillis();
        codes.put(phone, sent);
        System.out.println("[cloud stand-in] SMS to +" + phone + ": your code is " + sent.code);
        return new JsonObject();
    }

    private Object registerOrReset(Map<String, String> fields) {
        String phone = required(fields, "mobilePrefix") + required(fields, "mobile");
        String password = required(fields, "password");
        boolean register = "1".equals(required(fields, "type"));
        SentCode sent = codes.get(phone);
        if (sent == null) {
            throw new Answer(1021);
        }
        if (!sent.code.equals(required(fields, "code"))) {
            throw new Answer(1008);
        }
        if (System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS) {
            throw new Answer(1016);
        }
        User user = users.get(phone);
        if (register) {
            if (user != null) {
                throw new Answer(1002);
            }
            user = new User();
            user.phone = phone;
            user.nickname = required(fields, "nickname");
            users.put(phone, user);
        } else if (user == null) {
            throw new Answer(1004);
        }
        user.password = password;
        codes.remove(phone);
        return null;
    }

    private Object login(Map<String, String> fields) {
        User user = users.get(required(fields, "mobilePrefix") + required(fields, "mobile"));
        if (user == null) {
            throw new Answer(1004);
        }
        if (!user.password.equals(required(fields, "password"))) {
            throw new Answer(1005);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        Map<String, Object> login = profile(user);
        login.put("token", token);
        return login;
    }

    private Map<String, Object> profile(User user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("nickname", user.nickname);
        profile.put("headPortrait", user.headPortrait);
        return profile;
    }

    /**
     * Each note comes as its image, named "time_name", and its strokes, "time_name.note"; one
     * FileBean is kept for both. A note uploaded again under the same name replaces the old one.
     */
    private Object storeNotes(User user, List<Part> parts) {
        Map<String, Map<String, Object>> stored = new LinkedHashMap<>();
        for (Part part : parts) {
            boolean strokes = part.filename.endsWith(".note");
            String name = strokes ? part.filename.substring(0, part.filename.length() - 5) : part.filename;
            Map<String, Object> note = stored.get(name);
            if (note == null) {
                for (Map<String, Object> old : new ArrayList<>(user.notes.values())) {
                    if (name.equals(old.get("filename"))) {
                        user.notes.remove(old.get("id"));
                    }
                }
                note = new LinkedHashMap<>();
                String id = String.valueOf(ids.incrementAndGet());
                note.put("id", id);
                note.put("filename", name);
                stored.put(name, note);
                user.notes.put(id, note);
            }
            String url = "/files/" + note.get("id") + "/" + part.filename;
            files.put(url, part.data);
            note.put(strokes ? "fileurl" : "imageurl", url);
            if (strokes) {
                note.put("filesize", part.data.length);
            }
        }
        return new ArrayList<>(stored.values());
    }

    /** Newest first; null for a page past the last. */
    private Object notePage(User user, int pageNo, int pageSize) {
        List<Map<String, Object>> all = new ArrayList<>(user.notes.values());
        Collections.reverse(all);
        int from = pageNo * pageSize;
        if (pageNo < 0 || pageSize <= 0 || from >= all.size()) {
            return null;
        }
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private Map<String, Object> note(User user, String id) {
        Map<String, Object> note = user.notes.get(id);
        if (note == null) {
            throw new Answer(1023);
        }
        return note;
    }

    private User user(String token) {
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            throw new Answer(1010);
        }
        return user;
    }

    /** Some countries by initial letter, as CountryBean reads them. */
    private static Object countries() {
        String[][] table = {{"Australia", "61"}, {"Canada", "1"}, {"China", "86"}, {"France", "33"},
                {"Germany", "49"}, {"Japan", "81"}, {"United Kingdom", "44"}, {"United States", "1"}};
        Map<String, List<Map<String, Object>>> byLetter = new LinkedHashMap<>();
        for (String[] country : table) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("isNewRecord", false);
            entry.put("language", country[0]);
            entry.put("mobilePrefix", country[1]);
            byLetter.computeIfAbsent(country[0].substring(0, 1), k -> new ArrayList<>()).add(entry);
        }
        return byLetter;
    }

    private static String required(Map<String, String> fields, String name) {
        String value = fields.get(name);
        if (value == null || value.isEmpty()) {
            throw new Answer(1023);
        }
        return value;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    /** The file parts of a multipart/form-data body; fields without a filename are left out. */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        // With a line break put in front, every delimiter, the first included, is "\r\n--boundary".
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length;
            // "--" after the delimiter closes the body.
            if (headers + 2 > data.length || data[headers] == '-') {
                break;
            }
            int headersEnd = indexOf(data, blankLine, headers);
            int end = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd);
            if (end < 0) {
                break;
            }
            String head = new String(data, headers, headersEnd - headers, StandardCharsets.UTF_8);
            int name = head.indexOf("filename=\"");
            if (name >= 0) {
                Part part = new Part();
                part.filename = head.substring(name + 10, head.indexOf('"', name + 10));
                part.data = Arrays.copyOfRange(data, headersEnd + blankLine.length, end);
                parts.add(part);
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        search:
        for (int i = from; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue search;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
