// Stand-in for the app's REST backend, which can't be had here. It answers the /api/... calls the
// app makes (same paths, same JSON keys), keeps all of its state in memory while it runs, writes
// what would go out as SMS or push messages to its log (stdout), and does the chat-server side of
// things (accounts, passwords, contacts) on the local Prosody through Smack 3.2.1.
// Started by server/start.sh; usage: ApiServer [--bind 127.0.0.1] [--port 8181] [--files DIR]
//                                              [--xmpp-host 127.0.0.1] [--xmpp-port 5222]
package com.calraro.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPException;

/**
 * handle() serves /files/ directly and passes every other request to route() under the instance
 * lock, so the eight pool threads never touch the user maps, the code map or the counters at the
 * same time, chat-server calls included. route() picks the endpoint by method and path and returns
 * null for unknown ones, which handle() turns into a 404. A RuntimeException while parsing becomes
 * a 400 and any other failure a 500. Endpoints answer with ordered maps built by answer(), whose
 * arguments alternate key and value.
 */
public final class ApiServer {

    /** One phone number that passed verification; a chat account once user_registration ran. */
    private static final class User {
        final long id;
        final String phone;
        String countryCode = "", username, password, displayName = "", photo, status = "";
        String os = "", deviceId = "", meid = "";
        final Map<String, JsonObject> usage = new LinkedHashMap<>();

        User(long id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        boolean registered() {
            return username != null;
        }
    }

    private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Path files;
    private final Xmpp xmpp;
    private final String defaultBase;
    /**
     * Ids and file numbers restart at 1 on every run, since all state lives only in these fields.
     */
    private long nextUserId = 1, nextFile = 1;

    private ApiServer(Path files, Xmpp xmpp, String defaultBase) {
        this.files = files;
        this.xmpp = xmpp;
        this.defaultBase = defaultBase;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        String bind = opt.getOrDefault("--bind", "127.0.0.1");
        int port = Integer.parseInt(opt.getOrDefault("--port", "8181"));
        Path files = Paths.get(opt.getOrDefault("--files", "files")).toAbsolutePath();
        Files.createDirectories(files);
        Xmpp xmpp = new Xmpp(opt.getOrDefault("--xmpp-host", "127.0.0.1"),
                Integer.parseInt(opt.getOrDefault("--xmpp-port", "5222")));
        ApiServer api = new ApiServer(files, xmpp, "http://" + bind + ":" + port);

        HttpServer server = HttpServer.create(new InetSocketAddress(bind, port), 50);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        log("API stand-in listening on http://" + bind + ":" + port + ", files in " + files);
    }

    static synchronized void log(String line) {
        System.out.println(Instant.now().truncatedTo(ChronoUnit.SECONDS) + " " + line);
        System.out.flush();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/") && (method.equals("GET") || method.equals("HEAD"))) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isBlank() ? defaultBase : "http://" + host;
            Map<String, Object> answer;
            try {
                synchronized (this) {
                    answer = route(method, path, ex.getRequestHeaders().getFirst("Content-Type"), body, base);
                }
            } catch (RuntimeException e) { // unreadable JSON or multipart: the app never sends those
                log(method + " " + path + " -> 400 " + e);
                reply(ex, 400, answer("code", 400, "msg", "Bad request: " + e.getMessage()));
                return;
            }
            if (answer == null) {
                log(method + " " + path + " -> 404");
                reply(ex, 404, answer("code", 404, "msg", "No such endpoint: " + method + " " + path));
                return;
            }
            log(method + " " + path + " -> code " + answer.get("code"));
            reply(ex, 200, answer);
        } catch (Exception e) {
            log(method + " " + path + " -> 500 " + e);
            reply(ex, 500, answer("code", 500, "msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(String method, String path, String contentType, byte[] body, String base) {
        if (method.equals("GET") && path.startsWith("/api/profile_details/")) {
            return profileDetails(path.substring("/api/profile_details/".length()), base);
        }
        if (!method.equals("POST")) {
            return null;
        }
        switch (path) {
            case "/api/mobile_registration": return mobileRegistration(json(body).getAsJsonObject());
            case "/api/mobile_verification": return mobileVerification(json(body).getAsJsonObject());
            case "/api/user_registration": return userRegistration(form(contentType, body));
            case "/api/device_registration": return deviceRegistration(json(body).getAsJsonObject());
            case "/api/get_users_by_mobile": return usersByMobile(json(body));
            case "/api/invite_user": return inviteUser(json(body).getAsJsonObject());
            case "/api/set_favorite": return setFavorite(json(body).getAsJsonObject());
            case "/api/user_photos": return userPhotos(json(body).getAsJsonObject(), base);
            case "/api/profile_edit": return profileEdit(form(contentType, body));
            case "/api/change_password": return changePassword(json(body).getAsJsonObject());
            case "/api/photo_upload": return photoUpload(form(contentType, body), base);
            case "/api/send_notification": return sendNotification(json(body).getAsJsonObject());
            case "/api/user_app_usage": return appUsage(json(body).getAsJsonObject());
            default: return null;
        }
    }

    private void reply(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = files.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
            reply(ex, 404, answer("code", 404, "msg", "No such file"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    // ---- endpoints ----

    /** {countryCode, phoneNo}: texts a 4-digit code (to the log). */
    private Map<String, Object> mobileRegistration(JsonObject in) {
        String phone = phone(str(in, "phoneNo"));
        if (phone.isEmpty()) {
            return answer("code", 101, "msg", "Please enter a valid phone number");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        pendingCodes.put(phone, code);
        // The code is only printed to stdout and no SMS goes out, so a tester must read it from
        // the log.
        log("SMS to " + phone + ": code " + code);
        return answer("code", 200, "msg", "Verification code sent");
    }

    /** {verificationCode, phoneNo, countryCode}: gives the number a user id. */
    private Map<String, Object> mobileVerification(JsonObject in) {
        String phone = phone(str(in, "phoneNo"));
        String expected = pendingCodes.get(phone);
        if (expected == null || !expected.equals(str(in, "verificationCode"))) {
            return answer("code", 102, "msg", "Invalid verification code");
        }
        pendingCodes.remove(phone);
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(nextUserId++, phone);
            users.put(user.id, user);
            usersByPhone.put(phone, user);
        }
        user.countryCode = str(in, "countryCode");
        log("VERIFIED " + phone + " as user " + user.id);
        return answer("code", 200, "msg", "Phone number verified", "userId", user.id,
                "registrationStatus", user.registered() ? 1 : 0, "display_name", user.displayName);
    }

    /** Multipart userId, username, display_name, password, os, device_id, MEID, file?: makes the chat account. */
    private Map<String, Object> userRegistration(Map<String, Multipart.Part> form) {
        User user = userById(field(form, "userId"));
        if (user == null) {
            return answer("code", 101, "msg", "Unknown userId, please verify your phone number first");
        }
        String username = username(field(form, "username"));
        if (!username.matches("[a-z0-9._-]+")) {
            return answer("code", 101, "msg", "Invalid username");
        }
        User owner = userByName(username);
        if (owner != null && owner != user) {
            return answer("code", 101, "msg", "Username already taken");
        }
        String password = newPassword();
        try {
            if (username.equals(user.username)) {
                xmpp.changePassword(username, user.password, password);
            } else {
                xmpp.createAccount(username, password);
            }
        } catch (XMPPException e) {
            // A 409 for a name no in-memory user owns means the chat account outlived this
            // process's state, so the answer asks for both servers to be restarted.
            boolean exists = e.getXMPPError() != null && e.getXMPPError().getCode() == 409;
            log("REGISTRATION of " + username + " refused by the chat server: " + e);
            return answer("code", 101, "msg", exists
                    ? "Chat account " + username + " exists but is unknown to this server (restart both servers)"
                    : "Chat server refused the registration: " + e.getMessage());
        }
        user.username = username;
        user.password = password;
        if (!field(form, "display_name").isEmpty()) {
            user.displayName = field(form, "display_name");
        }
        user.os = field(form, "os");
        user.deviceId = field(form, "device_id");
        user.meid = field(form, "MEID");
        Multipart.Part file = form.get("file");
        if (file != null && file.data.length > 0) {
            user.photo = saveFile(file);
        }
        log("REGISTERED user " + user.id + " as " + Xmpp.jid(username) + ", display name '" + user.displayName + "'");
        return answer("code", 200, "msg", "Registration successful", "password", password);
    }

    /** GET /api/profile_details/{userId}: the chat login of a registered user. */
    private Map<String, Object> profileDetails(String id, String base) {
        User user = userById(id);
        if (user == null || !user.registered()) {
            return answer("code", 101, "msg", "Unknown user");
        }
        return answer("code", 200, "data", answer("username", user.username, "password", user.password,
                "photo", user.photo == null ? "" : base + "/files/" + user.photo));
    }

    /** {user_name, os, device_id, MEID}: remembers the device that pushes go to. */
    private Map<String, Object> deviceRegistration(JsonObject in) {
        User user = userByName(username(str(in, "user_name")));
        if (user == null) {
            return answer("code", 101, "msg", "Unknown user");
        }
        user.os = str(in, "os");
        user.deviceId = str(in, "device_id");
        user.meid = str(in, "MEID");
        log("DEVICE of " + user.username + ": os " + user.os + ", device_id '" + user.deviceId + "', MEID '" + user.meid + "'");
        return answer("code", 200, "msg", "Device registered");
    }

    /** ["phone", ...]: which of these numbers belong to registered users. */
    private Map<String, Object> usersByMobile(JsonElement in) {
        List<Object> found = new ArrayList<>();
        Set<String> phones = new LinkedHashSet<>();
        for (String s : strings(in)) {
            phones.add(phone(s));
        }
        for (String p : phones) {
            User user = usersByPhone.get(p);
            if (user != null && user.registered()) {
                found.add(answer("phoneNo", user.phone, "userName", user.username));
            }
        }
        return answer("code", 200, "msg", found.size() + " of " + phones.size() + " numbers are registered", "data", found);
    }

    /** {mobileData: [phone, ...], userId}: texts an invitation (to the log) to each number. */
    private Map<String, Object> inviteUser(JsonObject in) {
        List<String> numbers = strings(in.get("mobileData"));
        if (numbers.isEmpty()) {
            return answer("code", 101, "msg", "No phone numbers to invite");
        }
        User from = userById(str(in, "userId"));
        String who = from == null ? "a friend" : from.displayName.isEmpty() ? from.phone : from.displayName;
        for (String n : numbers) {
            // Invitations are only logged, and no SMS is sent.
            log("SMS invite to " + n + " from " + who + ": join me on Calraro");
        }
        return answer("code", 200, "msg", "Invitation sent");
    }

    /** {users: [username, ...], userId}: the user and each of them become mutual chat contacts. */
    private Map<String, Object> setFavorite(JsonObject in) {
        User me = userById(str(in, "userId"));
        if (me == null || !me.registered()) {
            return answer("code", 101, "msg", "Unknown user");
        }
        List<String> failed = new ArrayList<>();
        for (String name : strings(in.get("users"))) {
            User other = userByName(username(name));
            if (other == null || other == me) {
                log("FAVORITE " + me.username + " <-> " + name + ": skipped (" + (other == null ? "unknown user" : "self") + ")");
                continue;
            }
            try {
                xmpp.makeMutualContacts(me.username, me.password, other.username, other.password);
                log("FAVORITE " + me.username + " <-> " + other.username + ": subscription both");
            } catch (XMPPException e) {
                log("FAVORITE " + me.username + " <-> " + other.username + ": failed: " + e);
                failed.add(other.username);
            }
        }
        return failed.isEmpty() ? answer("code", 200, "msg", "Favorites updated")
                : answer("code", 101, "msg", "Could not add " + String.join(", ", failed));
    }

    /** {users: "a,b,..."}: photo, status and id of each registered user named. */
    private Map<String, Object> userPhotos(JsonObject in, String base) {
        List<Object> photos = new ArrayList<>();
        for (String name : strings(in.get("users"))) {
            User user = userByName(username(name));
            if (user != null) {
                photos.add(answer("userName", user.username, "file", user.photo == null ? "" : user.photo,
                        "status", user.status, "id", user.id));
            }
        }
        return answer("code", 200, "data", answer("path", base + "/files", "photos", photos));
    }

    /** Multipart username, status, photo_deleted, file?. */
    private Map<String, Object> profileEdit(Map<String, Multipart.Part> form) {
        User user = userByName(username(field(form, "username")));
        if (user == null) {
            return answer("code", 101, "Msg", "Unknown user");
        }
        if (form.containsKey("status")) {
            user.status = field(form, "status");
        }
        Multipart.Part file = form.get("file");
        if (file != null && file.data.length > 0) {
            user.photo = saveFile(file);
        } else if (field(form, "photo_deleted").equals("1")) {
            user.photo = null;
        }
        log("PROFILE of " + user.username + ": status '" + user.status + "', photo " + user.photo);
        return answer("code", 200, "Msg", "Profile updated successfully");
    }

    /** {user_id, current_password, password}: changes the chat password too. */
    private Map<String, Object> changePassword(JsonObject in) {
        User user = userById(str(in, "user_id"));
        if (user == null || !user.registered()) {
            return answer("code", 101, "msg", "Unknown user");
        }
        String password = str(in, "password");
        if (password.isEmpty()) {
            return answer("code", 101, "msg", "Please enter a new password");
        }
        if (!str(in, "current_password").equals(user.password)) {
            return answer("code", 102, "msg", "Current password is incorrect");
        }
        try {
            xmpp.changePassword(user.username, user.password, password);
        } catch (XMPPException e) {
            log("PASSWORD change of " + user.username + " refused by the chat server: " + e);
            return answer("code", 101, "msg", "Chat server refused the new password: " + e.getMessage());
        }
        user.password = password;
        log("PASSWORD of " + user.username + " changed");
        return answer("code", 200, "msg", "Password changed successfully");
    }

    /** Multipart file, id: stores a chat attachment and gives back its URL. */
    private Map<String, Object> photoUpload(Map<String, Multipart.Part> form, String base) {
        String id = field(form, "id");
        Multipart.Part file = form.get("file");
        if (file == null || file.data.length == 0) {
            return answer("code", 101, "Msg", "No file received", "filename", "", "id", id);
        }
        String name = saveFile(file);
        log("UPLOAD " + id + ": " + file.data.length + " bytes as " + name);
        return answer("code", 200, "Msg", "File uploaded successfully", "filename", base + "/files/" + name, "id", id);
    }

    /** {message, user_name}: pushes to the user's device (to the log). */
    private Map<String, Object> sendNotification(JsonObject in) {
        User user = userByName(username(str(in, "user_name")));
        if (user == null) {
            return answer("code", 101, "msg", "Unknown user");
        }
        // Nothing is pushed: the device id is only printed next to the message.
        log("PUSH to " + user.username + " (device " + (user.deviceId.isEmpty() ? "none" : user.deviceId) + "): "
                + str(in, "message"));
        return answer("code", 200, "msg", "Notification sent");
    }

    /** {user_info: [{id, usage_date, duration}], user_id}: stores them and gives back their ids. */
    private Map<String, Object> appUsage(JsonObject in) {
        User user = userById(str(in, "user_id"));
        if (user == null) {
            return answer("code", 101, "msg", "Unknown user");
        }
        List<String> stored = new ArrayList<>();
        JsonElement list = in.get("user_info");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject() && !str(e.getAsJsonObject(), "id").isEmpty()) {
                    String id = str(e.getAsJsonObject(), "id");
                    user.usage.put(id, e.getAsJsonObject());
                    stored.add(id);
                }
            }
        }
        log("USAGE of user " + user.id + ": stored " + stored);
        return answer("code", 200, "data", stored);
    }

    // ---- helpers ----

    private User userById(String id) {
        try {
            return users.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User userByName(String username) {
        for (User u : users.values()) {
            if (username.equals(u.username)) {
                return u;
            }
        }
        return null;
    }

    /** Digits only, at most the last 10 (the app drops country prefixes the same way). */
    private static String phone(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** Chat usernames are lower case; a full JID ("name@localhost/res") is cut to its local part. */
    private static String username(String s) {
        int at = s.indexOf('@');
        return (at >= 0 ? s.substring(0, at) : s).trim().toLowerCase();
    }

    private String newPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private String saveFile(Multipart.Part part) {
        String original = part.filename == null || part.filename.isBlank() ? "file" : part.filename;
        original = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        if (original.length() > 60) {
            original = original.substring(original.length() - 60);
        }
        String name = (nextFile++) + "_" + original;
        try {
            Files.write(files.resolve(name), part.data);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return name;
    }

    /** A multipart form; or, as IApiMethods.callUserRegistration would send it, a JSON object of text fields. */
    private static Map<String, Multipart.Part> form(String contentType, byte[] body) {
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            return Multipart.parse(contentType, body);
        }
        Map<String, Multipart.Part> form = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json(body).getAsJsonObject().entrySet()) {
            String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
            form.put(e.getKey(), new Multipart.Part(e.getKey(), null, null, value.getBytes(StandardCharsets.UTF_8)));
        }
        return form;
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** A JSON array of strings, or one comma-separated string. */
    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive() && !x.getAsString().isBlank()) {
                    out.add(x.getAsString().trim());
                }
            }
        } else if (e != null && e.isJsonPrimitive()) {
            for (String s : e.getAsString().split(",")) {
                if (!s.isBlank()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static String field(Map<String, Multipart.Part> form, String name) {
        Multipart.Part p = form.get(name);
        return p == null ? "" : p.text().trim();
    }

    private static Map<String, Object> answer(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
