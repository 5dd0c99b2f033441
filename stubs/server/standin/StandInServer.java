// Stand-in for the servers the app talks to (the game-check-in API, the box-art search, Twitter's OAuth and status API, the Urban Airship receipt/content server): one in-memory HTTP(S) server for tests.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Listens on port 80 and 443 of the address the host names resolve to (the JVM's
 * -Djdk.net.hosts.file=stubs/hosts) and answers by the Host header. It starts from
 * stubs/seed.json and keeps what the app posts until reset().
 */
public class StandInServer implements HttpHandler {

    public static final String GAME_HOST = "gameserver.example";
    public static final String GIANTBOMB_HOST = "api.giantbomb.com";
    public static final String TWITTER_HOST = "api.twitter.com";
    public static final String AIRSHIP_HOST = "iap.urbanairship.example";
    /** The URL for StoreManager.setReceiptServerUrl. */
    public static final String RECEIPT_URL = "http://" + AIRSHIP_HOST + "/verify";

    static final String[] HOSTS = { GAME_HOST, GIANTBOMB_HOST, TWITTER_HOST, AIRSHIP_HOST };
    static final int CHECKIN_POINTS = 10;
    static final int PWN_MIN_CHECKINS = 3;
    static final long CURRENT_MS = 60 * 60 * 1000L;
    static final int PAGE_SIZE = 20;
    static final String[] USER_FIELDS = { "name", "email", "password", "first_name", "last_name", "facebook_id",
            "facebook_token", "fb_exp_date", "twitter_id", "twitter_token", "push_token", "wii", "origin",
            "gamecenter", "psn", "xbox", "steam" };
    static final String[] PUBLIC_USER_FIELDS = { "id", "name", "first_name", "last_name", "avatar_file_name",
            "facebook_id", "twitter_id", "wii", "origin", "gamecenter", "psn", "xbox", "steam" };
    static final String[] OWN_USER_FIELDS = { "email", "facebook_token", "fb_exp_date", "twitter_token", "push_token" };

    private static StandInServer instance;

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private JsonObject data;
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final Map<String, JsonObject> oauthTokens = new HashMap<>();

    /** Starts the server once (later calls return the running one) with the seed data loaded. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer server = new StandInServer();
            server.reset();
            server.listen();
            instance = server;
        }
        return instance;
    }

    /** Drops everything posted so far and reloads stubs/seed.json. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        for (String kind : new String[] { "checkins", "comments" }) {
            for (JsonObject record : list(kind)) {
                record.addProperty("time", now - record.remove("minutes_ago").getAsLong() * 60000L);
                record.addProperty("active", true);
            }
        }
        avatars.clear();
        oauthTokens.clear();
    }

    // ---- accessors for tests (the live records, JSON names as in seed.json) ----

    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>(list(kind));
    }

    public List<JsonObject> users() { return records("users"); }
    public List<JsonObject> friendships() { return records("friendships"); }
    public List<JsonObject> games() { return records("games"); }
    public List<JsonObject> checkIns() { return records("checkins"); }
    public List<JsonObject> comments() { return records("comments"); }
    public List<JsonObject> tokens() { return records("tokens"); }
    public List<JsonObject> tweets() { return records("tweets"); }
    public List<JsonObject> receipts() { return records("receipts"); }

    public synchronized JsonObject user(String name) {
        return find("users", u -> name.equals(str(u, "name")));
    }

    /** The bytes of the avatar the app uploaded for this user, or null. */
    public synchronized byte[] avatar(int userId) {
        return avatars.get(userId);
    }

    // ---- transport ----

    private void listen() {
        // a copy of this class from another class loader (another Robolectric sandbox) takes over the open ports
        HttpServer[] running = (HttpServer[]) System.getProperties().get(StandInServer.class.getName());
        if (running != null) {
            for (HttpServer server : running) {
                server.removeContext("/");
                server.createContext("/", this);
            }
            return;
        }
        try {
            InetAddress address = InetAddress.getByName(GAME_HOST);
            SSLContext tls = tls();
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            // one thread a call, so a slow call holds up no other
            java.util.concurrent.ExecutorService calls = java.util.concurrent.Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task);
                thread.setDaemon(true);
                return thread;
            });
            http.setExecutor(calls);
            https.setExecutor(calls);
            http.createContext("/", this);
            https.createContext("/", this);
            // started from a daemon thread, so the servers' threads are daemons and never keep the JVM up
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put(StandInServer.class.getName(), new HttpServer[] { http, https });
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start (is -Djdk.net.hosts.file=stubs/hosts set?)", e);
        }
    }

    // a self-signed key for all hosts, made by keytool; the JVM is made to trust it
    private static SSLContext tls() throws Exception {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File file = new File(dir, "standin.p12");
        char[] pass = "standin".toCharArray();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname",
                "CN=" + TWITTER_HOST, "-ext", san.toString(), "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            store.load(in, pass);
        }
        store.setCertificateEntry("trusted", store.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the default context may already have been made before these properties were set
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    /** One request: its parts in, and the answer out. */
    static class Call {
        String method;
        String host;
        String path;
        String scheme;
        Map<String, String> query;
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, String[]> files = new LinkedHashMap<>();
        String authorization;
        JsonElement json;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out = new byte[0];
        String location;

        void read(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String hostHeader = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            host = hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getRawPath();
            scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            query = parseForm(exchange.getRequestURI().getRawQuery());
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                readMultipart(body, type.replaceFirst(".*boundary=", "").trim());
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (body.length > 0) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            }
        }

        // parts as SslHurlStack writes them; a file part keeps { file name, bytes as ISO-8859-1 text }
        private void readMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String value = part.substring(split + 4);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"?([^\";\r\n]*)").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (file.find()) {
                    files.put(name.group(1), new String[] { file.group(1), value });
                } else {
                    form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        JsonObject body() {
            if (json == null || !json.isJsonObject()) {
                throw new Failure(400, "a JSON object body is required");
            }
            return json.getAsJsonObject();
        }

        void send(JsonElement element) {
            out = gson.toJson(element).getBytes(StandardCharsets.UTF_8);
        }

        void send(String type, byte[] bytes) {
            contentType = type;
            out = bytes;
        }

        void fail(int failStatus, String message) {
            // Every host gets the same body, with a single error field, while Twitter's API
            // answers errors with an errors array of code and message objects.
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            status = failStatus;
            location = null;
            contentType = "application/json; charset=utf-8";
            send(error);
        }
    }

    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        try {
            call.read(exchange);
            synchronized (this) {
                route(call);
            }
        } catch (Failure failure) {
            call.fail(failure.status, failure.getMessage());
        } catch (IllegalArgumentException | IllegalStateException | com.google.gson.JsonParseException e) {
            // a body or parameter the handlers could not read
            call.fail(400, e.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.fail(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        if (call.location != null) {
            exchange.getResponseHeaders().set("Location", call.location);
        }
        exchange.sendResponseHeaders(call.status, call.out.length == 0 ? -1 : call.out.length);
        exchange.getResponseBody().write(call.out);
        exchange.close();
    }

    private void route(Call call) {
        switch (call.host) {
            case GAME_HOST:
                if (call.path.startsWith("/system/")) {
                    image(call);
                } else {
                    gameApi(call, call.method + " " + call.path);
                }
                return;
            case GIANTBOMB_HOST:
                giantBomb(call);
                return;
            case TWITTER_HOST:
                twitter(call, call.method + " " + call.path);
                return;
            case AIRSHIP_HOST:
                airship(call);
                return;
            default:
                throw new Failure(404, "unknown host " + call.host);
        }
    }

    // ---- the game-check-in API ----

    private void gameApi(Call call, String route) {
        // credentials and passwords are taken over https alone
        if (call.scheme.equals("http") && (call.authorization != null || call.form.containsKey("user[password]"))) {
            throw new Failure(403, "credentials over plain http");
        }
        // answered without credentials
        switch (route) {
            case "GET /api/publishers.json":
            case "GET /api/consoles.json":
            case "GET /api/genres.json":
                call.send(gson.toJsonTree(list(route.substring(9, route.length() - 5))));
                return;
            case "GET /api/users/email_exists.json":
                call.send("text/plain", Boolean.toString(find("users", u -> String.valueOf(call.query.get("email"))
                        .equalsIgnoreCase(str(u, "email"))) != null).getBytes(StandardCharsets.UTF_8));
                return;
            case "GET /api/users/name_exists.json":
                call.send("text/plain", Boolean.toString(find("users", u -> String.valueOf(call.query.get("name"))
                        .equalsIgnoreCase(str(u, "name"))) != null).getBytes(StandardCharsets.UTF_8));
                return;
            case "POST /users.json":
                call.status = 201;
                JsonObject user = signUp(call);
                call.send(userJson(user, user, true));
                return;
            default:
                break;
        }
        JsonObject me = currentUser(call);
        Matcher m;
        switch (route) {
            case "GET /api/users/me.json":
                call.send(profileJson(me, me));
                return;
            case "PUT /api/users/update2.json":
                call.send(userJson(updateUser(me, integer(call.query.get("id")), call.body()), me, true));
                return;
            case "POST /api/users/upload_avatar": {
                String[] file = call.files.get("user[avatar]");
                if (file == null) {
                    throw new Failure(422, "user[avatar] is required");
                }
                saveAvatar(me, file);
                call.send(userJson(me, me, true));
                return;
            }
            case "GET /api/users/current_friend_requests.json":
                call.send(friendRequests(me));
                return;
            case "GET /api/users/friends_list.json": {
                JsonObject user = byId("users", integer(call.query.get("id")));
                JsonArray friends = new JsonArray();
                for (JsonObject f : list("friendships")) {
                    if (str(f, "status").equals("accepted") && involves(f, id(user))) {
                        friends.add(requestJson(id(f), user, byId("users", other(f, id(user))), me));
                    }
                }
                call.send(friends);
                return;
            }
            case "GET /api/users/find_user_friend.json": {
                String term = String.valueOf(call.query.get("term")).toLowerCase();
                call.send(usersJson(u -> id(u) != id(me) && (str(u, "name") + " " + str(u, "first_name") + " "
                        + str(u, "last_name")).toLowerCase().contains(term), me));
                return;
            }
            case "POST /api/users/find_facebook_friends.json": {
                List<String> uids = strings(call.json != null && call.body().has("uids") ? call.body().getAsJsonArray("uids") : null);
                call.send(usersJson(u -> id(u) != id(me) && uids.contains(str(u, "facebook_id")), me));
                return;
            }
            case "GET /api/users/find_twitter_friends.json": {
                JsonObject account = me.has("twitter_id") ? find("twitter_accounts", a -> str(a, "id").equals(str(me, "twitter_id"))) : null;
                List<String> follows = strings(account == null ? null : account.getAsJsonArray("follows"));
                call.send(usersJson(u -> id(u) != id(me) && follows.contains(str(u, "twitter_id")), me));
                return;
            }
            case "POST /api/users/make_friend.json":
                makeFriend(me, byId("users", integer(str(call.body(), "user_id"))));
                call.send(new JsonObject());
                return;
            case "POST /api/users/friend_request_response.json":
                answerFriendRequest(me, call.body());
                call.send(new JsonObject());
                return;
            case "POST /api/users/remove_friend.json": {
                int friend = integer(str(call.body(), "friend_id"));
                JsonObject f = find("friendships", r -> str(r, "status").equals("accepted") && involves(r, id(me)) && involves(r, friend));
                if (f == null) {
                    throw new Failure(404, "not friends");
                }
                list("friendships").remove(f);
                call.send(new JsonObject());
                return;
            }
            case "GET /api/games/find.json": {
                String name = String.valueOf(call.query.get("name")).toLowerCase();
                JsonArray games = new JsonArray();
                for (JsonObject game : list("games")) {
                    if (str(game, "name").toLowerCase().contains(name)) {
                        games.add(gameJson(game, me));
                    }
                }
                call.send(games);
                return;
            }
            case "GET /api/games/checkins.json": {
                JsonObject game = byId("games", integer(call.query.get("id")));
                String type = String.valueOf(call.query.get("type"));
                long now = System.currentTimeMillis();
                call.send(checkInsJson(c -> c.get("game_id").getAsInt() == id(game) && (type.equals("total")
                        || type.equals("current") && now - c.get("time").getAsLong() < CURRENT_MS
                        || type.equals("friends") && areFriends(id(me), c.get("user_id").getAsInt())
                        || type.equals("self") && c.get("user_id").getAsInt() == id(me)), me, 0));
                return;
            }
            case "POST /api/games":
                call.status = 201;
                call.send(gameJson(createGame(call), me));
                return;
            case "POST /api/checkins":
                call.status = 201;
                call.send(createCheckIn(me, call.body().getAsJsonObject("checkin")));
                return;
            case "GET /api/checkins/recent_activity.json":
                call.send(checkInsJson(c -> c.get("user_id").getAsInt() == id(me) || areFriends(id(me), c.get("user_id").getAsInt()),
                        me, Math.max(1, integer(call.query.get("page")))));
                return;
            case "GET /api/checkins/deactivate.json": {
                JsonObject checkIn = activeById("checkins", integer(call.query.get("id")));
                if (checkIn.get("user_id").getAsInt() != id(me)) {
                    throw new Failure(403, "not your check-in");
                }
                checkIn.addProperty("active", false);
                call.send(new JsonObject());
                return;
            }
            case "GET /api/checkins/comments.json": {
                int checkInId = id(activeById("checkins", integer(call.query.get("id"))));
                JsonArray comments = new JsonArray();
                for (JsonObject comment : sorted("comments", c -> c.get("checkin_id").getAsInt() == checkInId, true)) {
                    comments.add(commentJson(comment, me));
                }
                call.send(comments);
                return;
            }
            case "POST /api/checkin_comments": {
                JsonObject request = call.body().getAsJsonObject("checkin_comment");
                JsonObject checkIn = activeById("checkins", integer(str(request, "checkin_id")));
                String text = str(request, "comment").trim();
                if (text.isEmpty()) {
                    throw new Failure(422, "comment can't be blank");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", nextId("comments"));
                comment.addProperty("checkin_id", id(checkIn));
                comment.addProperty("user_id", id(me));
                comment.addProperty("comment", text);
                comment.addProperty("time", System.currentTimeMillis());
                comment.addProperty("active", true);
                list("comments").add(comment);
                call.status = 201;
                call.send(commentJson(comment, me));
                return;
            }
            case "GET /api/checkin_comments/deactivate.json": {
                JsonObject comment = activeById("comments", integer(call.query.get("id")));
                JsonObject checkIn = byId("checkins", comment.get("checkin_id").getAsInt());
                if (comment.get("user_id").getAsInt() != id(me) && checkIn.get("user_id").getAsInt() != id(me)) {
                    throw new Failure(403, "not your comment or check-in");
                }
                comment.addProperty("active", false);
                call.send(commentJson(comment, me));
                return;
            }
            default:
                break;
        }
        if ((m = Pattern.compile("GET /api/users/(\\d+)\\.json").matcher(route)).matches()) {
            call.send(profileJson(byId("users", integer(m.group(1))), me));
        } else if ((m = Pattern.compile("GET /api/users/(\\d+)/checkins\\.json").matcher(route)).matches()) {
            int userId = id(byId("users", integer(m.group(1))));
            call.send(checkInsJson(c -> c.get("user_id").getAsInt() == userId, me, 0));
        } else if ((m = Pattern.compile("GET /api/users/(\\d+)/tokens\\.json").matcher(route)).matches()) {
            int userId = id(byId("users", integer(m.group(1))));
            JsonArray tokens = new JsonArray();
            for (JsonObject token : list("tokens")) {
                if (token.get("user_id").getAsInt() == userId) {
                    tokens.add(tokenJson(token));
                }
            }
            call.send(tokens);
        } else if ((m = Pattern.compile("GET /api/games/(\\d+)\\.json").matcher(route)).matches()) {
            call.send(gameJson(byId("games", integer(m.group(1))), me));
        } else if ((m = Pattern.compile("GET /api/checkins/(\\d+)\\.json").matcher(route)).matches()) {
            call.send(checkInJson(activeById("checkins", integer(m.group(1))), me));
        } else {
            throw new Failure(404, "no route " + route);
        }
    }

    // basic auth from setCredentials: email or user name, and password
    private JsonObject currentUser(Call call) {
        if (call.authorization != null && call.authorization.startsWith("Basic ")) {
            String[] login = new String(Base64.getDecoder().decode(call.authorization.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            JsonObject user = userByLogin(login[0]);
            if (user != null && login.length == 2 && login[1].equals(str(user, "password"))) {
                return user;
            }
        }
        throw new Failure(401, "bad credentials");
    }

    private JsonObject userByLogin(String login) {
        return find("users", u -> str(u, "email").equalsIgnoreCase(login) || str(u, "name").equalsIgnoreCase(login));
    }

    private JsonObject signUp(Call call) {
        JsonObject user = new JsonObject();
        for (String field : USER_FIELDS) {
            String value = call.form.get("user[" + field + "]");
            // SslHurlStack writes a null value as the text "null"
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                user.add(field, field.equals("facebook_id") ? new JsonPrimitive(Long.parseLong(value)) : new JsonPrimitive(value));
            }
        }
        for (String field : new String[] { "name", "email", "password" }) {
            if (!user.has(field)) {
                throw new Failure(422, field + " can't be blank");
            }
        }
        checkUnique(user, 0);
        user.addProperty("id", nextId("users"));
        list("users").add(user);
        String[] file = call.files.get("user[avatar]");
        if (file != null) {
            saveAvatar(user, file);
        }
        return user;
    }

    private JsonObject updateUser(JsonObject me, int id, JsonObject changes) {
        if (id != id(me)) {
            throw new Failure(403, "you can only change your own account");
        }
        JsonObject updated = me.deepCopy();
        copy(changes, updated, USER_FIELDS);
        checkUnique(updated, id);
        copy(updated, me, USER_FIELDS);
        return me;
    }

    private void checkUnique(JsonObject user, int id) {
        if (find("users", u -> id(u) != id && str(u, "email").equalsIgnoreCase(str(user, "email"))) != null) {
            throw new Failure(422, "Email has already been taken");
        }
        if (find("users", u -> id(u) != id && str(u, "name").equalsIgnoreCase(str(user, "name"))) != null) {
            throw new Failure(422, "Name has already been taken");
        }
    }

    private void saveAvatar(JsonObject user, String[] file) {
        avatars.put(id(user), file[1].getBytes(StandardCharsets.ISO_8859_1));
        user.addProperty("avatar_file_name", file[0].replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    private void makeFriend(JsonObject me, JsonObject other) {
        if (id(other) == id(me)) {
            throw new Failure(422, "you can't befriend yourself");
        }
        if (find("friendships", f -> involves(f, id(me)) && involves(f, id(other))) == null) {
            JsonObject request = new JsonObject();
            request.addProperty("id", nextId("friendships"));
            request.addProperty("user_id", id(me));
            request.addProperty("user2_id", id(other));
            request.addProperty("status", "pending");
            list("friendships").add(request);
        }
    }

    // status true (accept) or "-1" (deny); theID is the request's id
    private void answerFriendRequest(JsonObject me, JsonObject answer) {
        int requestId = answer.get("theID").getAsInt();
        JsonObject request = find("friendships", f -> id(f) == requestId && str(f, "status").equals("pending")
                && f.get("user2_id").getAsInt() == id(me));
        if (request == null) {
            throw new Failure(404, "no such friend request");
        }
        if (str(answer, "status").equals("true")) {
            request.addProperty("status", "accepted");
        } else {
            list("friendships").remove(request);
        }
    }

    private JsonObject createGame(Call call) {
        String name = String.valueOf(call.form.get("game[name]")).trim();
        if (name.isEmpty() || name.equals("null")) {
            throw new Failure(422, "name can't be blank");
        }
        JsonObject game = new JsonObject();
        game.addProperty("id", nextId("games"));
        game.addProperty("name", name);
        for (String kind : new String[] { "console", "publisher", "genre" }) {
            String id = call.form.get("game[" + kind + "]");
            if (id == null || id.isEmpty()) {
                continue;
            }
            JsonObject record;
            if (id.equals("-1")) {
                String newName = call.form.get("game[" + kind + "_name]");
                if (newName == null || newName.trim().isEmpty()) {
                    throw new Failure(422, kind + " name can't be blank");
                }
                record = find(kind + "s", r -> str(r, "name").equalsIgnoreCase(newName));
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("id", nextId(kind + "s"));
                    record.addProperty("name", newName);
                    if (kind.equals("console")) {
                        record.addProperty("short_name", newName.replaceAll("[^A-Za-z0-9]", "").toUpperCase());
                    }
                    list(kind + "s").add(record);
                }
            } else {
                record = byId(kind + "s", integer(id));
            }
            game.addProperty(kind + "_id", id(record));
        }
        if (!game.has("console_id")) {
            throw new Failure(422, "console can't be blank");
        }
        String boxart = call.form.get("game[boxart]");
        if (boxart != null && !boxart.isEmpty()) {
            // the server keeps the picked image under its own file name
            game.addProperty("boxart_file_name", boxart.replaceFirst("[?#].*", "").replaceFirst(".*/", ""));
        }
        list("games").add(game);
        return game;
    }

    private JsonObject createCheckIn(JsonObject me, JsonObject request) {
        if (request == null) {
            throw new Failure(400, "checkin is required");
        }
        JsonObject game = byId("games", integer(str(request, "game_id")));
        boolean wasPwner = pwner(id(game)) == id(me);
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("id", nextId("checkins"));
        checkIn.addProperty("user_id", id(me));
        checkIn.addProperty("game_id", id(game));
        checkIn.addProperty("comment", request.has("comment") && !request.get("comment").isJsonNull() ? str(request, "comment") : "");
        checkIn.addProperty("time", System.currentTimeMillis());
        checkIn.addProperty("checkin_points", CHECKIN_POINTS);
        checkIn.addProperty("active", true);
        list("checkins").add(checkIn);

        int total = count("checkins", c -> c.get("user_id").getAsInt() == id(me));
        for (JsonObject badge : list("badges")) {
            if (badge.get("checkins").getAsInt() <= total && find("tokens", t -> t.get("user_id").getAsInt() == id(me)
                    && t.get("badge_id").getAsInt() == id(badge)) == null) {
                JsonObject token = new JsonObject();
                token.addProperty("id", nextId("tokens"));
                token.addProperty("user_id", id(me));
                token.addProperty("badge_id", id(badge));
                token.addProperty("checkin_id", id(checkIn));
                list("tokens").add(token);
            }
        }
        int mine = count("checkins", c -> c.get("game_id").getAsInt() == id(game) && c.get("user_id").getAsInt() == id(me));
        checkIn.addProperty("checkin_message", String.format("You checked in to %s for the %s time and earned %d points!",
                str(game, "name"), ordinal(mine), CHECKIN_POINTS));
        int pwner = pwner(id(game));
        String pwnership;
        if (pwner == id(me)) {
            pwnership = (wasPwner ? "You are still the pwner of " : "You are now the pwner of ") + str(game, "name") + "!";
        } else {
            int needed = Math.max(PWN_MIN_CHECKINS, pwner == 0 ? 0 : playCount(id(game), pwner) + 1) - mine;
            pwnership = String.format("%d more check-in%s to pwn %s", needed, needed == 1 ? "" : "s", str(game, "name"));
        }
        checkIn.addProperty("pwnership", pwnership);
        return checkInJson(checkIn, me);
    }

    private static String ordinal(int n) {
        String suffix = n % 100 / 10 == 1 ? "th" : n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th";
        return n + suffix;
    }

    // the pwner is whoever first got more active check-ins of the game than anyone, at least PWN_MIN_CHECKINS
    private int pwner(int gameId) {
        Map<Integer, Integer> counts = new HashMap<>();
        int pwner = 0;
        for (JsonObject checkIn : sorted("checkins", c -> c.get("game_id").getAsInt() == gameId, false)) {
            int user = checkIn.get("user_id").getAsInt();
            int n = counts.merge(user, 1, Integer::sum);
            if (n >= PWN_MIN_CHECKINS && (pwner == 0 || n > counts.get(pwner))) {
                pwner = user;
            }
        }
        return pwner;
    }

    private int playCount(int gameId, int userId) {
        return count("checkins", c -> c.get("game_id").getAsInt() == gameId && c.get("user_id").getAsInt() == userId);
    }

    // ---- JSON as the model classes read it ----

    private JsonObject userJson(JsonObject user, JsonObject me, boolean full) {
        JsonObject json = new JsonObject();
        copy(user, json, PUBLIC_USER_FIELDS);
        if (id(me) == id(user)) {
            copy(user, json, OWN_USER_FIELDS);
        }
        int userId = id(user);
        int score = 0;
        for (JsonObject checkIn : sorted("checkins", c -> c.get("user_id").getAsInt() == userId, false)) {
            score += checkIn.get("checkin_points").getAsInt();
        }
        json.addProperty("total_score", score);
        json.addProperty("friend_count", count("friendships", f -> str(f, "status").equals("accepted") && involves(f, userId)));
        json.addProperty("token_count", count("tokens", t -> t.get("user_id").getAsInt() == userId));
        if (full) {
            json.add("friend_request", id(me) == userId ? friendRequests(user) : new JsonArray());
            JsonArray pwnerships = new JsonArray();
            for (JsonObject game : list("games")) {
                if (pwner(id(game)) == userId) {
                    pwnerships.add(gameJson(game, me));
                }
            }
            json.add("pwnerships", pwnerships);
            json.add("user_checks", checkInsJson(c -> c.get("user_id").getAsInt() == userId, me, 0));
        }
        return json;
    }

    // users/{id}.json and me.json, the only answers read with the app's FriendStatus adapter
    private JsonObject profileJson(JsonObject user, JsonObject me) {
        JsonObject json = userJson(user, me, true);
        int status = -1;
        JsonObject f = find("friendships", r -> involves(r, id(me)) && involves(r, id(user)) && id(user) != id(me));
        if (f != null) {
            status = str(f, "status").equals("accepted") ? 1 : f.get("user_id").getAsInt() == id(me) ? 0 : -2;
        }
        json.addProperty("friend_status", status);
        return json;
    }

    private JsonArray usersJson(Predicate<JsonObject> filter, JsonObject me) {
        JsonArray users = new JsonArray();
        for (JsonObject user : list("users")) {
            if (filter.test(user)) {
                users.add(userJson(user, me, false));
            }
        }
        return users;
    }

    private JsonArray friendRequests(JsonObject user) {
        JsonArray requests = new JsonArray();
        for (JsonObject f : list("friendships")) {
            if (str(f, "status").equals("pending") && f.get("user2_id").getAsInt() == id(user)) {
                requests.add(requestJson(id(f), byId("users", f.get("user_id").getAsInt()), user, user));
            }
        }
        return requests;
    }

    private JsonObject requestJson(int id, JsonObject user, JsonObject user2, JsonObject me) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.add("user", userJson(user, me, false));
        json.add("user2", userJson(user2, me, false));
        return json;
    }

    private JsonObject gameJson(JsonObject game, JsonObject me) {
        int gameId = id(game);
        long now = System.currentTimeMillis();
        JsonObject json = new JsonObject();
        copy(game, json, "id", "name", "boxart_file_name");
        for (String kind : new String[] { "console", "publisher", "genre" }) {
            if (game.has(kind + "_id")) {
                json.add(kind, byId(kind + "s", game.get(kind + "_id").getAsInt()).deepCopy());
            }
        }
        List<JsonObject> checkIns = sorted("checkins", c -> c.get("game_id").getAsInt() == gameId, false);
        json.addProperty("players_count", checkIns.stream().map(c -> c.get("user_id").getAsInt()).distinct().count());
        json.addProperty("current_players_count", checkIns.stream().filter(c -> now - c.get("time").getAsLong() < CURRENT_MS)
                .map(c -> c.get("user_id").getAsInt()).distinct().count());
        json.addProperty("friend_checkins_count", checkIns.stream().filter(c -> areFriends(id(me), c.get("user_id").getAsInt())).count());
        json.addProperty("total_checkin_count", checkIns.size());
        json.addProperty("user_checkins", playCount(gameId, id(me)));
        int pwner = pwner(gameId);
        if (pwner != 0) {
            json.add("pwner", userJson(byId("users", pwner), me, false));
            json.addProperty("pwner_checkins", playCount(gameId, pwner));
        }
        return json;
    }

    private JsonObject checkInJson(JsonObject checkIn, JsonObject me) {
        JsonObject json = new JsonObject();
        copy(checkIn, json, "id", "comment", "checkin_points", "checkin_message", "pwnership");
        json.add("user", userJson(byId("users", checkIn.get("user_id").getAsInt()), me, false));
        json.add("game", gameJson(byId("games", checkIn.get("game_id").getAsInt()), me));
        json.addProperty("created_at", date(checkIn.get("time").getAsLong()));
        json.addProperty("comments_count", count("comments", c -> c.get("checkin_id").getAsInt() == id(checkIn)));
        JsonArray tokens = new JsonArray();
        for (JsonObject token : list("tokens")) {
            if (token.has("checkin_id") && token.get("checkin_id").getAsInt() == id(checkIn)) {
                tokens.add(tokenJson(token));
            }
        }
        json.add("tokens", tokens);
        return json;
    }

    // newest first; page 0 is all of them
    private JsonArray checkInsJson(Predicate<JsonObject> filter, JsonObject me, int page) {
        List<JsonObject> checkIns = sorted("checkins", filter, true);
        if (page > 0) {
            checkIns = checkIns.subList(Math.min(checkIns.size(), (page - 1) * PAGE_SIZE), Math.min(checkIns.size(), page * PAGE_SIZE));
        }
        JsonArray json = new JsonArray();
        for (JsonObject checkIn : checkIns) {
            json.add(checkInJson(checkIn, me));
        }
        return json;
    }

    private JsonObject commentJson(JsonObject comment, JsonObject me) {
        JsonObject json = new JsonObject();
        copy(comment, json, "id", "comment");
        json.add("user", userJson(byId("users", comment.get("user_id").getAsInt()), me, false));
        json.addProperty("created_at", date(comment.get("time").getAsLong()));
        return json;
    }

    private JsonObject tokenJson(JsonObject token) {
        JsonObject badge = byId("badges", token.get("badge_id").getAsInt());
        JsonObject json = new JsonObject();
        json.addProperty("id", id(token));
        json.addProperty("name", str(badge, "name"));
        json.addProperty("image_file_name", str(badge, "image_file_name"));
        JsonObject badgeJson = new JsonObject();
        copy(badge, badgeJson, "name", "description");
        json.add("badge", badgeJson);
        return json;
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    // ---- images: /system/avatars|boxarts|images/{id}/{size}/{file name}, and the box-art search's thumbs ----

    private void image(Call call) {
        Matcher m = Pattern.compile("/system/(avatars|boxarts|images)/(\\d+)/(\\w+)/([^/]+)").matcher(call.path);
        if (!m.matches()) {
            throw new Failure(404, "no image " + call.path);
        }
        int id = integer(m.group(2));
        JsonObject owner;
        String file;
        switch (m.group(1)) {
            case "avatars":
                owner = byId("users", id);
                file = str(owner, "avatar_file_name");
                if (avatars.containsKey(id) && file.equals(m.group(4))) {
                    call.send("image/png", avatars.get(id));
                    return;
                }
                break;
            case "boxarts":
                owner = byId("games", id);
                file = str(owner, "boxart_file_name");
                break;
            default:
                owner = byId("badges", byId("tokens", id).get("badge_id").getAsInt());
                file = str(owner, "image_file_name");
                break;
        }
        if (!file.equals(m.group(4))) {
            throw new Failure(404, "no image " + call.path);
        }
        call.send("image/png", png(m.group(1) + "/" + str(owner, "name"), m.group(3)));
    }

    // a square in a colour made from the key, as big as the size name asks
    private static byte[] png(String key, String size) {
        int side = size.equals("thumb") ? 64 : size.equals("medium") ? 128 : 256;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int colour = key.hashCode() & 0xffffff;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, x < side / 8 || y < side / 8 ? ~colour & 0xffffff : colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- the box-art search: /search/?query=...&resources=game&format=json ----

    private void giantBomb(Call call) {
        Matcher thumb = Pattern.compile("/uploads/thumb/(\\d+)\\.png").matcher(call.path);
        if (thumb.matches()) {
            call.send("image/png", png("giantbomb/" + str(byId("giantbomb", integer(thumb.group(1))), "name"), "thumb"));
            return;
        }
        if (!call.path.equals("/search/") && !call.path.equals("/search")) {
            throw new Failure(404, "no route " + call.path);
        }
        // Every word of the query must occur in the name. The api_key and format parameters are
        // never read, whereas the Giant Bomb API requires an api_key and answers in XML unless
        // JSON is asked for.
        String[] words = String.valueOf(call.query.get("query")).toLowerCase().trim().split("\\s+");
        JsonArray results = new JsonArray();
        for (JsonObject entry : list("giantbomb")) {
            String name = str(entry, "name").toLowerCase();
            boolean match = true;
            for (String word : words) {
                match &= name.contains(word);
            }
            if (match) {
                JsonObject result = new JsonObject();
                copy(entry, result, "id", "name");
                JsonObject image = new JsonObject();
                // Only thumb_url is given, while Giant Bomb's image object also carries its other
                // sizes' URLs.
                image.addProperty("thumb_url", "http://" + GIANTBOMB_HOST + "/uploads/thumb/" + id(entry) + ".png");
                result.add("image", image);
                results.add(result);
            }
        }
        // The reply holds only the result count and the results, without the status_code, error,
        // limit and offset fields that Giant Bomb sends.
        JsonObject answer = new JsonObject();
        answer.addProperty("number_of_total_results", results.size());
        answer.add("results", results);
        call.send(answer);
    }

    // ---- Twitter: OAuth 1.0a (HMAC-SHA1 checked) and statuses/update ----

    private void twitter(Call call, String route) {
        // These routes are served over plain http as well as https, while Twitter's API takes
        // https alone.
        switch (route) {
            case "POST /oauth/request_token": {
                checkSignature(call, null);
                JsonObject token = newToken("request");
                token.addProperty("callback", call.form.getOrDefault("oauth_callback", "oob"));
                call.send("application/x-www-form-urlencoded", ("oauth_token=" + str(token, "token") + "&oauth_token_secret="
                        + str(token, "secret") + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "GET /oauth/authorize": {
                // the browser step: the account named by screen_name (else the first one) allows the app
                JsonObject token = oauthTokens.get(call.query.get("oauth_token"));
                if (token == null || !str(token, "kind").equals("request")) {
                    throw new Failure(401, "Invalid request token");
                }
                String screenName = call.query.get("screen_name");
                JsonObject account = screenName == null ? list("twitter_accounts").get(0)
                        : find("twitter_accounts", a -> str(a, "screen_name").equals(screenName));
                if (account == null) {
                    throw new Failure(404, "no account " + screenName);
                }
                token.addProperty("account_id", id(account));
                token.addProperty("verifier", UUID.randomUUID().toString().replace("-", ""));
                String callback = str(token, "callback");
                String query = "oauth_token=" + str(token, "token") + "&oauth_verifier=" + str(token, "verifier");
                if (callback.equals("oob")) {
                    call.send("text/plain", query.getBytes(StandardCharsets.UTF_8));
                } else {
                    call.status = 302;
                    call.location = callback + (callback.contains("?") ? "&" : "?") + query;
                    call.send("text/plain", call.location.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case "POST /oauth/access_token": {
                JsonObject request = checkSignature(call, "request");
                if (!request.has("verifier") || !str(request, "verifier").equals(call.form.get("oauth_verifier"))) {
                    throw new Failure(401, "Invalid oauth_verifier");
                }
                oauthTokens.remove(str(request, "token"));
                JsonObject access = newToken("access");
                access.add("account_id", request.get("account_id"));
                JsonObject account = byId("twitter_accounts", access.get("account_id").getAsInt());
                call.send("application/x-www-form-urlencoded", ("oauth_token=" + str(access, "token") + "&oauth_token_secret="
                        + str(access, "secret") + "&user_id=" + id(account) + "&screen_name=" + str(account, "screen_name"))
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "POST /1.1/statuses/update.json": {
                JsonObject access = checkSignature(call, "access");
                // Any non-empty text is taken, with no length limit and with repeats allowed,
                // whereas Twitter rejects over-long and duplicate statuses.
                String status = call.form.get("status");
                if (status == null || status.isEmpty()) {
                    throw new Failure(400, "Missing required parameter: status");
                }
                JsonObject account = byId("twitter_accounts", access.get("account_id").getAsInt());
                JsonObject tweet = new JsonObject();
                tweet.addProperty("id", nextId("tweets"));
                tweet.addProperty("account_id", id(account));
                tweet.addProperty("screen_name", str(account, "screen_name"));
                tweet.addProperty("text", status);
                tweet.addProperty("time", System.currentTimeMillis());
                list("tweets").add(tweet);
                // Twitter's reply carries the whole tweet, including its creation time, entities
                // and full user. This reply has only id, id_str, text and a user with id and
                // screen_name.
                JsonObject json = new JsonObject();
                copy(tweet, json, "id", "text");
                json.addProperty("id_str", str(tweet, "id"));
                JsonObject user = new JsonObject();
                copy(account, user, "id", "screen_name");
                json.add("user", user);
                call.send(json);
                return;
            }
            default:
                throw new Failure(404, "no route " + route);
        }
    }

    private JsonObject newToken(String kind) {
        JsonObject token = new JsonObject();
        token.addProperty("kind", kind);
        token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
        oauthTokens.put(str(token, "token"), token);
        return token;
    }

    // checks the Authorization header's HMAC-SHA1 signature; returns the token it names (of the given kind)
    private JsonObject checkSignature(Call call, String tokenKind) {
        // Only the consumer key, the token and the signature are checked. oauth_timestamp and
        // oauth_nonce are never looked at, while Twitter refuses stale timestamps.
        Map<String, String> oauth = new TreeMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(call.authorization));
        while (m.find()) {
            oauth.put(m.group(1), decode(m.group(2)));
        }
        JsonObject app = data.getAsJsonObject("twitter_app");
        if (!str(app, "consumer_key").equals(oauth.get("oauth_consumer_key"))) {
            throw new Failure(401, "Could not authenticate you (consumer key)");
        }
        JsonObject token = null;
        if (tokenKind != null) {
            token = oauthTokens.get(oauth.get("oauth_token"));
            if (token == null || !str(token, "kind").equals(tokenKind)) {
                throw new Failure(401, "Invalid or expired token");
            }
        }
        String signature = oauth.remove("oauth_signature");
        List<String[]> params = new ArrayList<>();
        for (Map<String, String> source : List.of(oauth, call.form, call.query)) {
            for (Map.Entry<String, String> e : source.entrySet()) {
                params.add(new String[] { encode(e.getKey()), encode(e.getValue()) });
            }
        }
        params.sort(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]));
        StringBuilder joined = new StringBuilder();
        for (String[] p : params) {
            joined.append(joined.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
        }
        String base = call.method + "&" + encode(call.scheme + "://" + call.host + call.path) + "&" + encode(joined.toString());
        String key = encode(str(app, "consumer_secret")) + "&" + encode(token == null ? "" : str(token, "secret"));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            if (signature == null || !MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature))) {
                throw new Failure(401, "Could not authenticate you (signature)");
            }
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure(401, "Could not authenticate you (" + e.getMessage() + ")");
        }
        if (tokenKind != null) {
            call.form.remove("oauth_verifier");
            if (oauth.containsKey("oauth_verifier")) {
                call.form.put("oauth_verifier", oauth.get("oauth_verifier"));
            }
        } else if (oauth.containsKey("oauth_callback")) {
            call.form.put("oauth_callback", oauth.get("oauth_callback"));
        }
        return token;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---- Urban Airship receipts: POST /verify {product_id, receipt} -> {content_url}; the content is a zip ----

    private void airship(Call call) {
        if (call.method.equals("POST") && call.path.equals("/verify")) {
            JsonObject request = call.body();
            JsonObject product = find("products", p -> str(p, "id").equals(str(request, "product_id")));
            if (product == null) {
                throw new Failure(404, "unknown product");
            }
            JsonObject receipt;
            try {
                receipt = JsonParser.parseString(str(request, "receipt")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Failure(400, "receipt is not a purchase receipt");
            }
            if (!str(receipt, "productId").equals(str(product, "id")) || !receipt.has("orderId")) {
                throw new Failure(403, "receipt is not for this product");
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", nextId("receipts"));
            record.addProperty("product_id", str(product, "id"));
            record.addProperty("order_id", str(receipt, "orderId"));
            record.addProperty("receipt", str(request, "receipt"));
            list("receipts").add(record);
            JsonObject answer = new JsonObject();
            answer.addProperty("content_url", "http://" + AIRSHIP_HOST + "/content/" + str(product, "id") + ".zip?order="
                    + encode(str(receipt, "orderId")));
            call.send(answer);
            return;
        }
        Matcher m = Pattern.compile("/content/(.+)\\.zip").matcher(call.path);
        if (!call.method.equals("GET") || !m.matches()) {
            throw new Failure(404, "no route " + call.path);
        }
        String productId = m.group(1);
        if (find("receipts", r -> str(r, "product_id").equals(productId) && str(r, "order_id").equals(call.query.get("order"))) == null) {
            throw new Failure(403, "no verified purchase");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : find("products", p -> str(p, "id").equals(productId))
                    .getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        call.send("application/zip", bytes.toByteArray());
    }

    // ---- small helpers over the records ----

    private List<JsonObject> list(String kind) {
        if (!data.has(kind)) {
            data.add(kind, new JsonArray());
        }
        // a view whose changes go to the JSON array
        JsonArray array = data.getAsJsonArray(kind);
        return new java.util.AbstractList<JsonObject>() {
            public JsonObject get(int i) { return array.get(i).getAsJsonObject(); }
            public int size() { return array.size(); }
            public boolean add(JsonObject o) { array.add(o); return true; }
            public JsonObject remove(int i) { return array.remove(i).getAsJsonObject(); }
        };
    }

    // active records only (deactivated check-ins and comments are left out), oldest or newest first
    private List<JsonObject> sorted(String kind, Predicate<JsonObject> filter, boolean newestFirst) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : list(kind)) {
            if ((!record.has("active") || record.get("active").getAsBoolean()) && filter.test(record)) {
                result.add(record);
            }
        }
        Comparator<JsonObject> order = Comparator.<JsonObject>comparingLong(r -> r.get("time").getAsLong()).thenComparingInt(r -> id(r));
        result.sort(newestFirst ? order.reversed() : order);
        return result;
    }

    private int count(String kind, Predicate<JsonObject> filter) {
        int n = 0;
        for (JsonObject record : list(kind)) {
            if ((!record.has("active") || record.get("active").getAsBoolean()) && filter.test(record)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject find(String kind, Predicate<JsonObject> filter) {
        for (JsonObject record : list(kind)) {
            if (filter.test(record)) {
                return record;
            }
        }
        return null;
    }

    private JsonObject byId(String kind, int id) {
        JsonObject record = find(kind, r -> id(r) == id);
        if (record == null) {
            throw new Failure(404, "no " + kind + " " + id);
        }
        return record;
    }

    private JsonObject activeById(String kind, int id) {
        JsonObject record = byId(kind, id);
        if (!record.get("active").getAsBoolean()) {
            throw new Failure(404, "no " + kind + " " + id);
        }
        return record;
    }

    private int nextId(String kind) {
        int max = 0;
        for (JsonObject record : list(kind)) {
            max = Math.max(max, id(record));
        }
        return max + 1;
    }

    private boolean areFriends(int a, int b) {
        return find("friendships", f -> str(f, "status").equals("accepted") && involves(f, a) && involves(f, b)) != null && a != b;
    }

    private static boolean involves(JsonObject friendship, int userId) {
        return friendship.get("user_id").getAsInt() == userId || friendship.get("user2_id").getAsInt() == userId;
    }

    private static int other(JsonObject friendship, int userId) {
        int first = friendship.get("user_id").getAsInt();
        return first == userId ? friendship.get("user2_id").getAsInt() : first;
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            values.add(array.get(i).getAsString());
        }
        return values;
    }

    private static int id(JsonObject record) {
        return record.get("id").getAsInt();
    }

    private static String str(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            if (from.has(field) && !from.get(field).isJsonNull()) {
                to.add(field, from.get(field).deepCopy());
            }
        }
    }

    private static int integer(String value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "not a number: " + value);
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
