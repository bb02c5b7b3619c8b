// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * The API server under /v1/: a plain sign-in stand-in (accounts it was given, tokens it issues),
 * the favorites, the discover entries, the account status, the user's setting, real-name status
 * and dream balances, the app and launch config (and the launch image) and the customer diagnostics;
 * the crystal wallet (CrystalGifts); the feed and its media files (Feed).
 * The same paths are served over https as well (the next port), with the web pages under /web/
 * as plain placeholder pages; its key is the JDK's default key store (javax.net.ssl.keyStore, a
 * certificate for 127.0.0.1 the build makes, which the test JVM trusts through javax.net.ssl.trustStore).
 * Errors are HTTP 4xx with {"status":code,"msg":"..."} (plus "code" where the app reads one).
 * Every request is handled under the server's lock, so handlers need no locking of their own.
 */
public final class ApiStandIn {
    /** account_status values: 1 is a normal account; banned and destroyed ones get 403 with a code. */
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_BANNED = 2;
    public static final int STATUS_DESTROYED = 3;

    /** Answers one request; throw nothing for client errors, return {@link Reply#error} instead. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request: path is relative to /v1/ (no leading slash; paths under /api/ keep "api/"); uid is the session's, or null. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** Values of {name} segments of the route's path. */
        public final Map<String, String> params;
        /** The raw body as text ("" when none). */
        public final String body;
        /** The body parsed as a JSON object, or null when it is not one. */
        public final JSONObject json;
        /** The body's fields when it is application/x-www-form-urlencoded, else empty. */
        public final Map<String, String> form;
        public final String uid;
        /** The token the request was signed with when it is a valid one, else null. */
        public final String token;
        /** The request's headers. */
        public final com.sun.net.httpserver.Headers headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> params,
                String body, JSONObject json, Map<String, String> form, String uid, String token,
                com.sun.net.httpserver.Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
            this.body = body;
            this.json = json;
            this.form = form;
            this.uid = uid;
            this.token = token;
            this.headers = headers;
        }
    }

    /** An HTTP status and a JSON body (JSONObject, JSONArray or any object fastjson can write). */
    public static final class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** The app's CommonResponse for success: {"status":200,"msg":"ok"}. */
        public static Reply done() {
            return ok(common(200, "ok"));
        }

        public static Reply error(int status, String msg) {
            return new Reply(status, common(status, msg));
        }

        public static Reply error(int status, String code, String msg) {
            JSONObject body = common(status, msg);
            body.put("code", code);
            return new Reply(status, body);
        }

        private static JSONObject common(int status, String msg) {
            JSONObject body = new JSONObject();
            body.put("status", status);
            body.put("msg", msg);
            return body;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean needsSession;
        final Handler handler;

        Route(String method, String path, boolean needsSession, Handler handler) {
            this.method = method;
            this.segments = path.split("/");
            this.needsSession = needsSession;
            this.handler = handler;
        }

        /** Path parameters when the path matches, else null. */
        Map<String, String> match(String method, String path) {
            String[] parts = path.split("/");
            if (!this.method.equals(method) || parts.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), parts[i]);
                } else if (!segment.equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    /** Accounts by uid; each holds the sign-in fields, its setting object and account_status. */
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    /** Issued token to uid. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Favorites favorites = new Favorites();
    private final Messages messages = new Messages();
    private final Feed feed = new Feed();
    private final Stickers stickers = new Stickers();
    private final Groups groups = new Groups();
    private final Uploads uploads = new Uploads();
    private final Discover discover = new Discover();
    private final Account account = new Account(this);
    private final Push push = new Push();
    private final Network network = new Network();
    private final Live live = new Live();
    private final CrystalGifts crystalGifts = new CrystalGifts(
            uid -> accounts.containsKey(uid) ? accounts.get(uid).getString("name") : uid);
    private final Moments moments = new Moments(
            uid -> accounts.containsKey(uid) ? accounts.get(uid).getString("name") : uid);
    private final List<JSONObject> diagnostics = new ArrayList<>();
    private final JSONObject appConfig = defaultAppConfig();
    private final JSONObject launchConfig = defaultLaunchConfig();
    /** The launch image, served to anyone (as from a CDN) at common/launch_image. */
    private byte[] launchImage;
    private final JSONObject dreamH5Nodes = new JSONObject();
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();

    private ApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", this::dispatch);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port == 0 ? 0 : port + 1), 0);
        try {
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tlsServer.createContext("/v1/", this::dispatch);
        server.createContext("/" + Uploads.BUCKET + "/", exchange -> uploads.putObject(exchange, this));
        tlsServer.createContext("/web/", ApiStandIn::page);
        tlsServer.createContext("/api/", this::dispatch);
        routePublic("POST", "user/login", this::login);
        route("PUT", "user/current", this::updateCurrentUser);
        route("GET", "user/account/status", this::accountStatus);
        routePublic("GET", "common/appconfig", r -> Reply.ok(appConfig));
        routePublic("GET", "common/launch_config", r -> Reply.ok(launchConfig));
        routePublic("GET", "common/launch_image", r -> launchImage == null
                ? Reply.error(404, "no launch image") : Reply.ok(launchImage));
        route("GET", "common/dream_h5_nodes", r -> Reply.ok(dreamH5Nodes));
        route("GET", "apps/{app_id}", this::appInfo);
        route("GET", "apps/{app_id}/authcode", this::authCode);
        route("POST", "common/customer/diagnostics", this::storeDiagnostics);
        favorites.register(this);
        messages.register(this);
        feed.register(this);
        stickers.register(this);
        uploads.register(this);
        discover.register(this);
        push.register(this);
        network.register(this);
        live.register(this);
        crystalGifts.register(this);
        groups.register(this);
        account.register();
        moments.register(this);
        Calls.register(this);
        route("GET", "user/my/setting", r -> Reply.ok(account(r.uid).getJSONObject("setting")));
        route("GET", "user/realname/status", r -> Reply.ok(account(r.uid).getJSONObject("realname")));
        route("GET", "user/dream/assets", this::dreamAssets);
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static ApiStandIn start(int port) {
        try {
            ApiStandIn standIn = new ApiStandIn(port);
            standIn.server.start();
            standIn.tlsServer.start();
            return standIn;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1/";
    }

    /** The https origin, e.g. https://127.0.0.1:8091. */
    public String tlsOrigin() {
        return "https://127.0.0.1:" + tlsServer.getAddress().getPort();
    }

    /** The web pages' base (web_base_url) on the https origin. */
    public String webUrl() {
        return tlsOrigin() + "/web/";
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
    }

    public static void main(String[] args) {
        ApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(standIn.baseUrl());
        System.out.println(standIn.webUrl());
    }

    // ---- extension point ----

    /** Serves method + path (relative to /v1/, {name} segments allowed) for a signed-in session. */
    public synchronized void route(String method, String path, Handler handler) {
        routes.add(0, new Route(method, path, true, handler));
    }

    /** Serves method + path without a session (as the app's pre-login paths); uid may be null. */
    public synchronized void routePublic(String method, String path, Handler handler) {
        routes.add(0, new Route(method, path, false, handler));
    }

    // ---- state for tests ----

    /** The live sessions of the media paths under /api/ (https origin). */
    public Live live() {
        return live;
    }

    /** Pinned messages, read receipts and archived history. */
    public Messages messages() {
        return messages;
    }

    /** Groups, their members, invitation requests and the groups users saved. */
    public Groups groups() {
        return groups;
    }

    /** The user's own account paths (real-name review, passwords, devices, help, invites). */
    public Account account() {
        return account;
    }

    /** The route pool's directory. */
    public Network network() {
        return network;
    }

    /** The devices' push registrations. */
    public Push push() {
        return push;
    }

    /** The moments, their likes and comments. */
    public Moments moments() {
        return moments;
    }

    public synchronized void addAccount(String uid, String username, String zone, String phone,
                                        String password, String name) {
        JSONObject account = new JSONObject();
        account.put("uid", uid);
        account.put("username", username);
        account.put("zone", zone);
        account.put("phone", phone);
        account.put("name", name);
        account.put("short_no", String.valueOf(1_000_000 + accounts.size() + 1));
        account.put("sex", 0);
        account.put("account_status", STATUS_NORMAL);
        JSONObject setting = new JSONObject();
        for (String key : new String[]{"search_by_phone", "search_by_short"}) setting.put(key, 1);
        for (String key : new String[]{"stealth", "hide_last_seen", "offline_protection",
                "device_lock", "zhiwang_pro_on"}) setting.put(key, 0);
        account.put("setting", setting);
        JSONObject realname = new JSONObject();
        realname.put("status", 0);
        realname.put("status_text", "未认证");
        realname.put("account_type", "personal");
        realname.put("can_submit", true);
        account.put("realname", realname);
        account.put("dream_balances", new JSONObject());
        accounts.put(uid, account);
        passwords.put(uid, password);
    }

    /** Issues a fresh token for an account, as a sign-in does. */
    public synchronized String issueToken(String uid) {
        if (!accounts.containsKey(uid)) throw new IllegalArgumentException("no account " + uid);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), uid);
        return token.toString();
    }

    /** One of the STATUS_ values (or any other int, which the status path reports as not allowed). */
    public synchronized void setAccountStatus(String uid, int status) {
        account(uid).put("account_status", status);
    }

    /** The launch config (enabled 1 or 0); its image_url is the given image, served at common/launch_image. */
    public synchronized void setLaunchConfig(int enabled, byte[] image, int durationMs, int skippable) {
        launchImage = image;
        launchConfig.put("enabled", enabled);
        launchConfig.put("image_url", image == null ? "" : baseUrl() + "common/launch_image");
        launchConfig.put("duration_ms", durationMs);
        launchConfig.put("skippable", skippable);
    }

    /** The dream pages' node manifest that common/dream_h5_nodes serves from now on. */
    public synchronized void setDreamH5Nodes(JSONObject manifest) {
        dreamH5Nodes.clear();
        dreamH5Nodes.putAll(manifest);
    }

    /** The app config's zhiwang tab switch (1 on) and its modules [{key, name, url, enabled, sort}]. */
    public synchronized void setZhiwang(int tabOn, JSONArray modules) {
        appConfig.put("zhiwang_tab_on", tabOn);
        appConfig.put("zhiwang_modules", modules);
    }

    /** One of the user's setting switches (search_by_phone, ..., zhiwang_pro_on), 1 on and 0 off. */
    public synchronized void setSetting(String uid, String key, int value) {
        account(uid).getJSONObject("setting").put(key, value);
    }

    /** The available amount of one of the user's dream assets (CRYSTAL, EMBER). */
    public synchronized void setDreamBalance(String uid, String assetType, String available) {
        account(uid).getJSONObject("dream_balances").put(assetType, available);
    }

    /** A discover entry of the user; answers its id. */
    public synchronized int addDiscover(String uid, String name, String url) {
        account(uid);
        return discover.add(uid, name, url, "");
    }

    /** A third-party app that pages may ask the user to authorize. */
    public synchronized void addApp(String appId, String appName, String appLogo) {
        JSONObject app = new JSONObject();
        app.put("app_id", appId);
        app.put("app_name", appName);
        app.put("app_logo", appLogo);
        apps.put(appId, app);
    }

    /** The code issued to an app for a user, or null when none was. */
    public synchronized String authCodeOf(String appId, String uid) {
        return authCodes.get(appId + "/" + uid);
    }

    /** A user's crystal (brick) balance and red-packet balance, as decimal strings. */
    public synchronized void setCrystalBalances(String uid, String crystalAvailable, String packetAvailable) {
        crystalGifts.setBalances(uid, crystalAvailable, packetAvailable);
    }

    /** The 6-digit payment password crystal gifts are paid with. */
    public synchronized void setPayPassword(String uid, String password) {
        crystalGifts.setPayPassword(uid, password);
    }

    /** A 1:1 crystal gift the sender has paid from their packet balance; returns its id. */
    public synchronized String addCrystalGift(String senderUid, String recipientUid, String quantity, String remark) {
        return crystalGifts.create(senderUid, java.util.UUID.randomUUID().toString(), 1, 1,
                new java.math.BigDecimal(quantity), recipientUid, remark, recipientUid, 1);
    }

    /** uid claims the gift from another phone (as POST user/crystal-gifts/open); returns the HTTP status. */
    public synchronized int claimCrystalGift(String uid, String giftId) {
        return crystalGifts.claim(uid, giftId).status;
    }

    /** A user's available red-packet balance. */
    public synchronized String packetBalanceOf(String uid) {
        return crystalGifts.packetOf(uid);
    }

    /** The bytes the OSS SDK put under the object key (a direct upload), or null. */
    public synchronized byte[] directObjectOf(String key) {
        return uploads.object(key);
    }

    /** Whether a server upload (file/upload, whole or in chunks) stored the path. */
    public synchronized boolean serverStored(String path) {
        return uploads.serverStored(path);
    }

    /** Whether file/upload/direct/prepare hands out credentials (it does until turned off). */
    public synchronized void setDirectUpload(boolean on) {
        uploads.direct = on;
    }

    /** A feed post (fields of FeedItem); the last added is the first of the feed. */
    public synchronized void addFeedPost(JSONObject post) {
        feed.add(post);
    }

    /** A file served at file/preview/{name}. */
    public synchronized void addPreviewFile(String name, byte[] bytes) {
        feed.addFile(name, bytes);
    }

    /** Every diagnostics event posted so far, in order. */
    public synchronized List<JSONObject> diagnostics() {
        return new ArrayList<>(diagnostics);
    }

    /** A sticker pack of the store; its first sticker is its cover. */
    public synchronized void addStickerPack(String category, String title, String desc, String... stickerPaths) {
        stickers.addPack(category, title, desc, stickerPaths);
    }

    /** The categories of the packs the user added, in the order added. */
    public synchronized List<String> stickerPacksOf(String uid) {
        return stickers.packsOf(uid);
    }

    /** The paths of the user's custom stickers, front first. */
    public synchronized List<String> customStickersOf(String uid) {
        return stickers.customPathsOf(uid);
    }

    JSONObject account(String uid) {
        JSONObject account = accounts.get(uid);
        if (account == null) throw new IllegalArgumentException("no account " + uid);
        return account;
    }

    private static JSONObject defaultAppConfig() {
        JSONObject config = new JSONObject();
        config.put("zhiwang_tab_on", 0);
        config.put("zhiwang_links", new JSONObject());
        config.put("zhiwang_modules", new JSONArray());
        config.put("call_stability", null);
        return config;
    }

    private static JSONObject defaultLaunchConfig() {
        JSONObject config = new JSONObject();
        config.put("enabled", 0);
        config.put("image_url", "");
        config.put("duration_ms", 3000);
        config.put("skippable", 1);
        return config;
    }

    // ---- paths ----

    private Reply login(Request request) {
        JSONObject body = request.json;
        String name = body == null ? null : body.getString("username");
        String password = body == null ? null : body.getString("password");
        if (name == null || name.isEmpty() || password == null) {
            return Reply.error(400, "username and password are required");
        }
        for (JSONObject account : accounts.values()) {
            String zonePhone = account.getString("zone") + account.getString("phone");
            if (!name.equals(account.getString("username")) && !name.equals(zonePhone)) continue;
            String uid = account.getString("uid");
            if (!password.equals(passwords.get(uid))) break;
            Reply blocked = blocked(account);
            if (blocked != null) return blocked;
            JSONObject reply = new JSONObject();
            for (String key : new String[]{"uid", "name", "username", "zone", "phone", "short_no", "sex"}) {
                reply.put(key, account.get(key));
            }
            reply.put("token", issueToken(uid));
            reply.put("rsa_public_key", "");
            reply.put("setting", account.getJSONObject("setting").clone());
            return Reply.ok(reply);
        }
        return Reply.error(400, "wrong account or password");
    }

    /** The signed-in user's own profile fields; only the display name is taken. */
    private Reply updateCurrentUser(Request request) {
        String name = request.json == null ? null : request.json.getString("name");
        if (name == null || name.trim().isEmpty()) return Reply.error(400, "name is required");
        account(request.uid).put("name", name.trim());
        return Reply.done();
    }

    private Reply appInfo(Request request) {
        JSONObject app = apps.get(request.params.get("app_id"));
        return app == null ? Reply.error(404, "no such app") : Reply.ok(app);
    }

    /** Issues a fresh authorization code of the signed-in user for the app. */
    private Reply authCode(Request request) {
        String appId = request.params.get("app_id");
        if (!apps.containsKey(appId)) return Reply.error(404, "no such app");
        String code = java.util.UUID.randomUUID().toString().replace("-", "");
        authCodes.put(appId + "/" + request.uid, code);
        JSONObject reply = new JSONObject();
        reply.put("authcode", code);
        return Reply.ok(reply);
    }

    private Reply accountStatus(Request request) {
        int status = account(request.uid).getIntValue("account_status");
        JSONObject reply = new JSONObject();
        reply.put("uid", request.uid);
        reply.put("account_status", status);
        reply.put("allowed", status == STATUS_NORMAL);
        return Reply.ok(reply);
    }

    /** The user's dream asset balances; only the assets given an amount are listed. */
    private Reply dreamAssets(Request request) {
        JSONObject account = account(request.uid);
        JSONArray balances = new JSONArray();
        for (Map.Entry<String, Object> amount : account.getJSONObject("dream_balances").entrySet()) {
            JSONObject balance = new JSONObject();
            balance.put("assetType", amount.getKey());
            balance.put("assetTypeLabel", amount.getKey());
            balance.put("available", amount.getValue());
            balance.put("frozen", "0");
            balance.put("processing", "0");
            balances.add(balance);
        }
        JSONObject reply = new JSONObject();
        reply.put("dreamUserId", new ArrayList<>(accounts.keySet()).indexOf(request.uid) + 1);
        reply.put("imUserId", request.uid);
        reply.put("balances", balances);
        return Reply.ok(reply);
    }

    /** The app posts JSON lines (one event a line); a single object or an array is taken too. */
    private Reply storeDiagnostics(Request request) {
        List<JSONObject> events = new ArrayList<>();
        try {
            String body = request.body.trim();
            if (body.startsWith("[")) {
                for (Object item : JSON.parseArray(body)) events.add((JSONObject) item);
            } else {
                for (String line : body.split("\n")) {
                    if (!line.isBlank()) events.add(JSON.parseObject(line.trim()));
                }
            }
        } catch (RuntimeException e) {
            return Reply.error(400, "body is not JSON events");
        }
        if (events.isEmpty()) return Reply.error(400, "no events");
        diagnostics.addAll(events);
        return Reply.done();
    }

    /** 403 with ACCOUNT_BANNED / ACCOUNT_DESTROYED, as BaseObserver and AccountStatusGate read it. */
    private static Reply blocked(JSONObject account) {
        int status = account.getIntValue("account_status");
        if (status == STATUS_BANNED) return Reply.error(403, "ACCOUNT_BANNED", "account banned");
        if (status == STATUS_DESTROYED) return Reply.error(403, "ACCOUNT_DESTROYED", "account destroyed");
        return null;
    }

    // ---- HTTP ----

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        byte[] bytes;
        synchronized (this) {
            try {
                reply = handle(exchange);
            } catch (Exception e) {
                reply = Reply.error(500, String.valueOf(e));
            }
            // Written under the lock, so no request changes the state while it is serialized.
            bytes = reply.body instanceof byte[] ? (byte[]) reply.body
                    : JSON.toJSONString(reply.body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.body instanceof byte[]
                ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Any page under /web/ (report.html, invite_friend.html, ...): a plain page titled with its name. */
    private static void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/web/".length());
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name.replace("<", "")
                + "</title></head><body><h1>" + name.replace("<", "") + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String full = exchange.getRequestURI().getPath();
        String path = full.substring(full.startsWith("/v1/") ? "/v1/".length() : 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (Route route : routes) {
            Map<String, String> params = route.match(method, path);
            if (params == null) continue;
            // A token that was sent must be one this server issued (to the uid sent with it).
            String token = exchange.getRequestHeaders().getFirst("token");
            String headerUid = exchange.getRequestHeaders().getFirst("uid");
            String uid = token == null || token.isEmpty() ? null : tokens.get(token);
            boolean badToken = token != null && !token.isEmpty()
                    && (uid == null || (headerUid != null && !headerUid.isEmpty() && !headerUid.equals(uid)));
            if (badToken || (route.needsSession && uid == null)) {
                return Reply.error(401, "token invalid or expired");
            }
            if (uid != null && route.needsSession) {
                Reply blocked = blocked(account(uid));
                if (blocked != null) return blocked;
            }
            JSONObject json = null;
            try {
                json = body.trim().startsWith("{") ? JSON.parseObject(body) : null;
            } catch (RuntimeException notOneObject) {
                // e.g. JSON lines: the handler reads the raw body
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? decode(body) : new HashMap<>();
            return route.handler.handle(new Request(method, path, decode(exchange.getRequestURI().getRawQuery()),
                    params, body, json, form, uid, uid == null ? null : token, exchange.getRequestHeaders()));
        }
        return Reply.error(404, "no such path: " + method + " " + path);
    }

    /** a=1&b=2 to a map; the first value of a repeated name wins. */
    private static Map<String, String> decode(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(key, value);
        }
        return map;
    }

    /** As the server does, a message from fromUid into its conversation, through the IM stand-in. */
    static void deliver(String channelId, int channelType, String fromUid, JSONObject payload) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelId;
        msg.channelType = (byte) channelType;
        msg.fromUID = fromUid;
        msg.content = payload.toJSONString();
        WKIM.getInstance().getMsgManager().receiveMsg(msg);
    }
}
