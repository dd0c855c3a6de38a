/*
 * Replacement for the app's own backend, which can't be had: a small working server written from
 * the app's callers (shared/API.md). It answers the app's multipart POSTs on loopback with
 * {"result", "body"} JSON as text/plain, serves catalog art under image/ and plists under
 * resource/, and keeps accounts, groups, diaries, bulletins and events in memory.
 */
package exchangediary.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.server.ApiError;

import net.arnx.jsonic.JSON;

public class ReplacementServer {
    /** Where the server's own data (catalog, art, plists) lives, beside this source. */
    static final Path DATA = Paths.get("stubs/server/data");

    private final HttpServer http;
    /** While set, every API call answers errorCode 9000. */
    public volatile boolean maintenance;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Catalog catalog;
    final Groups groups;
    int nextId = 1;

    public ReplacementServer() throws IOException {
        catalog = new Catalog();
        groups = new Groups(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** An account made elsewhere (another device); the tests use it as the existing account. */
    public synchronized void addUser(String userId, String userName, String password, String deviceToken) {
        User u = new User();
        u.userId = userId;
        u.userName = userName;
        u.password = password;
        u.deviceToken = deviceToken;
        u.birthDate = birthDate(null);
        users.put(userId, u);
    }

    /** A group of another account with an open bulletin; the tests use it to fill the board. */
    public synchronized void addBulletin(String ownerId, String groupName, int categoryId, String subject) {
        Groups.Group g = new Groups.Group();
        g.groupId = nextId++;
        g.groupName = groupName;
        g.ownerId = ownerId;
        g.members.add(ownerId);
        g.bulletin = map("groupId", g.groupId, "categoryId", categoryId, "subject", subject, "detail", subject,
                "cutoffDate", "2030-01-01 00:00:00");
        groups.groups.put(g.groupId, g);
    }

    /** An answer with result:false and this errorCode. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    static class User {
        String userId, userName, password, deviceToken, birthDate, place, comment, language;
        int iconNumber, gender = -1;
        final List<Map<String, Object>> events = new ArrayList<>();
        final List<String> items = new ArrayList<>();

        Map<String, Object> profile() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", userId);
            m.put("userName", userName);
            m.put("iconNumber", iconNumber);
            m.put("gender", gender);
            m.put("birthDate", birthDate);
            m.put("place", place);
            m.put("comment", comment);
            return m;
        }
    }

    /** One call: its body, auth and files, and the user the auth names (checked). */
    class Call {
        final String api;
        final Map<String, Object> body;
        final Map<String, Object> auth;
        final Map<String, byte[]> files;

        Call(String api, Map<String, byte[]> parts) {
            this.api = api;
            files = parts;
            body = json(parts.remove("body"));
            auth = json(parts.remove("auth"));
        }

        private Map<String, Object> json(byte[] part) {
            if (part == null) {
                return new HashMap<>();
            }
            Map<String, Object> m = JSON.decode(new String(part, StandardCharsets.UTF_8));
            return m != null ? m : new HashMap<String, Object>();
        }

        String str(String key) {
            Object v = body.get(key);
            return v == null ? null : v.toString();
        }

        int num(String key) {
            Object v = body.get(key);
            if (v == null || v.toString().isEmpty()) {
                throw new Failure(ApiError.UNKNOWN_ERROR);
            }
            return new java.math.BigDecimal(v.toString()).intValue();
        }

        /** The signed-in user: auth userId and pass must match an account. */
        User user() {
            User u = users.get((String) auth.get("userId"));
            if (u == null) {
                throw new Failure(ApiError.USER_DOSE_NOT_EXIST);
            }
            if (!u.password.equals(auth.get("pass"))) {
                throw new Failure(ApiError.PASSWORD_IS_INVALID);
            }
            return u;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("image/")) {
                byte[] image = image(path.substring(6));
                send(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            } else if (path.startsWith("resource/")) {
                Path file = DATA.resolve("resource").resolve(Paths.get(path.substring(9)).getFileName());
                boolean found = Files.isRegularFile(file);
                send(ex, found ? 200 : 404, "text/xml; charset=UTF-8", found ? Files.readAllBytes(file) : new byte[0]);
            } else {
                Map<String, byte[]> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes());
                Call call = new Call(path, parts);
                Object answer;
                synchronized (this) {
                    answer = api(call);
                }
                if (answer instanceof byte[]) {
                    send(ex, 200, "image/png", (byte[]) answer);
                } else {
                    answer(ex, true, answer);
                }
            }
        } catch (Failure f) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("errorCode", f.code);
            answer(ex, false, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange ex, boolean result, Object body) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("body", body == null ? new LinkedHashMap<>() : body);
        send(ex, 200, "text/plain; charset=UTF-8", JSON.encode(m).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Uploaded images first, then the catalog art; "name@2x.png" is served as "name.png". */
    public synchronized byte[] image(String name) throws IOException {
        name = name.replace("@2x.", ".");
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        Path file = DATA.resolve("image").resolve(Paths.get(name).getFileName());
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** Adds an event for a user and returns it (the push payload carries the same). */
    Map<String, Object> addEvent(User user, int type, Map<String, Object> eventBody) {
        Map<String, Object> event = map("eventId", nextId++, "eventType", type, "eventBody", eventBody);
        user.events.add(event);
        return event;
    }

    /** yyyy/M/d or yyyy/MM/dd to yyyy/MM/dd; empty or unreadable is "0000/00/00" (not set). */
    static String birthDate(String date) {
        if (date != null) {
            String[] p = date.trim().split("[/-]");
            if (p.length == 3) {
                try {
                    return String.format("%04d/%02d/%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                } catch (NumberFormatException e) {
                    // falls through to "not set"
                }
            }
        }
        return "0000/00/00";
    }

    private Object api(Call c) throws IOException {
        if (maintenance) {
            throw new Failure(ApiError.SERVER_MAINTENANCE);
        }
        switch (c.api) {
        case "check_user_id": {
            String id = c.str("userId");
            if (id == null || !id.matches("[a-zA-Z0-9_-]{4,}")) {
                throw new Failure(ApiError.USER_ID_IS_INVALID);
            }
            if (users.containsKey(id)) {
                throw new Failure(ApiError.USER_ID_IS_ALREADY_USED);
            }
            return map("valid", true);
        }
        case "register_user": {
            String id = c.str("userId");
            String password = c.str("password");
            if (id == null || !id.matches("[a-zA-Z0-9_-]{4,}")) {
                throw new Failure(ApiError.USER_ID_IS_INVALID);
            }
            if (users.containsKey(id)) {
                throw new Failure(ApiError.USER_ID_IS_ALREADY_USED);
            }
            if (password == null || password.isEmpty()) {
                throw new Failure(ApiError.PASSWORD_IS_INVALID);
            }
            User u = new User();
            u.userId = id;
            u.password = password;
            u.deviceToken = c.str("deviceToken");
            u.language = c.str("language");
            saveProfile(u, c);
            users.put(id, u);
            Map<String, Object> m = u.profile();
            m.put("password", password);
            return m;
        }
        case "login_user": {
            User u = users.get(c.str("userId"));
            if (u == null || !u.password.equals(c.str("password"))) {
                throw new Failure(ApiError.PASSWORD_IS_INVALID);
            }
            u.deviceToken = c.str("deviceToken");
            Map<String, Object> m = u.profile();
            m.put("password", u.password);
            return m;
        }
        case "validate_device_token": {
            User u = deviceUser(c.str("deviceToken"));
            return map("userId", u == null ? null : u.userId);
        }
        case "get_device_registration_info": {
            User u = deviceUser(c.str("deviceToken"));
            if (u == null) {
                throw new Failure(ApiError.USER_DOSE_NOT_EXIST);
            }
            Map<String, Object> m = u.profile();
            m.put("password", u.password);
            return m;
        }
        case "update_password": {
            User u = c.user();
            u.password = c.str("password");
            return map("password", u.password);
        }
        case "update_device_token":
            c.user().deviceToken = c.str("deviceToken");
            return null;
        case "get_user_info": {
            c.user();
            User other = users.get(c.str("userId"));
            if (other == null) {
                throw new Failure(ApiError.USER_DOSE_NOT_EXIST);
            }
            return other.profile();
        }
        case "update_user_info": {
            User u = c.user();
            saveProfile(u, c);
            return u.profile();
        }
        case "upload_icon_image": {
            User u = c.user();
            byte[] icon = c.files.get("iconImage");
            if (icon == null) {
                throw new Failure(ApiError.UNKNOWN_ERROR);
            }
            uploads.put(u.userId + ".png", icon);
            return null;
        }
        case "download_icon_image":
        case "download_page_image": {
            c.user();
            byte[] image = image(c.str("imageName"));
            if (image == null) {
                throw new Failure(ApiError.DATA_DOES_NOT_EXIST);
            }
            return image;
        }
        case "get_events": {
            User u = c.user();
            List<Map<String, Object>> events = new ArrayList<>(groups.holderEvents(u));
            events.addAll(u.events);
            return map("events", events);
        }
        case "finish_event": {
            User u = c.user();
            int id = c.num("eventId");
            u.events.removeIf(e -> ((Integer) e.get("eventId")) == id);
            return null;
        }
        default:
            Object answer = catalog.api(this, c);
            return answer != Catalog.UNKNOWN_CALL ? answer : groups.api(c);
        }
    }

    User deviceUser(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.deviceToken)) {
                return u;
            }
        }
        return null;
    }

    private static void saveProfile(User u, Call c) {
        if (c.body.containsKey("userName")) {
            u.userName = c.str("userName");
        }
        if (c.body.containsKey("iconNumber")) {
            u.iconNumber = c.num("iconNumber");
        }
        if (c.body.containsKey("gender")) {
            u.gender = c.num("gender");
        }
        u.birthDate = birthDate(c.body.containsKey("birthDate") ? c.str("birthDate") : u.birthDate);
        if (c.body.containsKey("place")) {
            u.place = c.str("place");
        }
        if (c.body.containsKey("comment")) {
            u.comment = c.str("comment");
        }
    }
}
