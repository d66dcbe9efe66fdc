/*
 * Stand-in for the Rentatix content server (DISCOVERY, OAUTH, PHONE and MATCH services), which can't
 * be had here. A small working replacement: JDK HttpsServer on localhost with a free port, state in
 * memory, seeded by runs through its Java API. Accounts, tokens and their expiry, likes,
 * subscriptions, share links, screenshot uploads, sync by revision and usage events are done for
 * real; image matching answers with the auras a run marked as visible.
 * HTTPS uses the localhost keystore that the build makes with keytool (javax.net.ssl.trustStore).
 */
package com.rentatix.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpsServer server;
    private final String origin;

    /** Documents by kind ("aura", "channel", "owner", "overlay", "trigger", "modelData") and id. */
    private final Map<String, Map<String, ObjectNode>> docs = new HashMap<String, Map<String, ObjectNode>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, String> userIds = new HashMap<String, String>();
    private final Map<String, Token> accessTokens = new HashMap<String, Token>();
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    private final Map<String, Integer> pendingFailures = new HashMap<String, Integer>();
    private final Map<String, String> pendingFailureCodes = new HashMap<String, String>();
    private final Set<String> visibleAuras = new HashSet<String>();
    private final List<String> requests = new ArrayList<String>();
    private final List<ObjectNode> usageEvents = new ArrayList<ObjectNode>();
    private final List<byte[]> matchImages = new ArrayList<byte[]>();
    private int guests;
    private int notModified;
    private int retryAfterSeconds;

    /** How long an access token lasts. */
    public long tokenLifetimeMillis = 3600000;
    /** The max-age of documents answered by the get endpoints. */
    public int maxAgeSeconds = 3600;

    private static final class Token {
        final String userId;
        final long expires;

        Token(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    private ContentServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.start();
        origin = "https://localhost:" + server.getAddress().getPort();
    }

    /** Starts a server on a free port and points the SDK's discovery at it. */
    public static ContentServer start() throws Exception {
        ContentServer contentServer = new ContentServer();
        System.setProperty("rentatix.discovery.host", contentServer.authority());
        return contentServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String authority() {
        return "localhost:" + server.getAddress().getPort();
    }

    // ---- seeding and inspection ----

    /** Adds or replaces a document of a kind ("aura", "channel", "owner", "overlay", "trigger", "modelData"). */
    public synchronized ObjectNode put(String kind, String json) throws IOException {
        ObjectNode doc = (ObjectNode) JSON.readTree(json);
        kind(kind).put(doc.get("id").asText(), doc);
        return doc;
    }

    public synchronized void remove(String kind, String id) {
        kind(kind).remove(id);
    }

    /** The thumbnail and preview picture of an aura or channel. */
    public synchronized void putImage(String id, byte[] png) {
        images.put(id, png);
    }

    /** A file (overlay data) served as it is under /files/; returns its URL. */
    public synchronized String putFile(String name, byte[] data) {
        images.put("/files/" + name, data);
        return origin + "/files/" + name;
    }

    /** Creates an account as the guest endpoint would; returns its username. */
    public synchronized String addUser(String username) {
        userIds.put(username, "user-" + (userIds.size() + 1));
        return username;
    }

    public synchronized String userId(String username) {
        return userIds.get(username);
    }

    public synchronized Set<String> usernames() {
        return new HashSet<String>(userIds.keySet());
    }

    /** Makes every access token handed out so far expire now. */
    public synchronized void expireTokens() {
        for (Map.Entry<String, Token> entry : accessTokens.entrySet()) {
            entry.setValue(new Token(entry.getValue().userId, 0));
        }
    }

    /** The next {@code times} requests to a path are answered with this status and error code. */
    public synchronized void fail(String path, int status, String code, int times) {
        pendingFailures.put(path, times);
        pendingFailureCodes.put(path, status + " " + code);
    }

    /** The matching service answers "retry after" this many seconds (0: not throttled). */
    public synchronized void throttle(int seconds) {
        retryAfterSeconds = seconds;
    }

    /** The auras the matching service finds in every picture from now on. */
    public synchronized void setVisible(String... auraIds) {
        visibleAuras.clear();
        Collections.addAll(visibleAuras, auraIds);
    }

    public synchronized void like(String username, String id) {
        likers(id).add(userIds.get(username));
    }

    public synchronized int likeCount(String id) {
        return likers(id).size();
    }

    public synchronized void subscribe(String username, String channelId) {
        subscribed(userIds.get(username)).add(channelId);
    }

    public synchronized Set<String> subscriptionsOf(String username) {
        return new HashSet<String>(subscribed(userIds.get(username)));
    }

    /** Method and path of every request served, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** How many requests were answered 304 Not Modified. */
    public synchronized int notModifiedCount() {
        return notModified;
    }

    public synchronized List<ObjectNode> usageEvents() {
        return new ArrayList<ObjectNode>(usageEvents);
    }

    public synchronized List<byte[]> matchImages() {
        return new ArrayList<byte[]>(matchImages);
    }

    // ---- serving ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                serve(exchange, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error("server_error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void serve(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requests.add(method + " " + path);
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Integer failures = pendingFailures.get(path);
        if (failures != null && failures > 0) {
            pendingFailures.put(path, failures - 1);
            String[] failure = pendingFailureCodes.get(path).split(" ", 2);
            send(exchange, Integer.parseInt(failure[0]), error(failure[1], "Refused by the run"));
            return;
        }
        if ("/discovery".equals(path)) {
            ObjectNode hosts = JSON.createObjectNode();
            hosts.put("OAUTH", origin).put("PHONE", origin).put("MATCH", origin).put("DISCOVERY", origin);
            send(exchange, 200, hosts);
            return;
        }
        if (path.startsWith("/screenshots/") || path.startsWith("/files/")) {
            sendBytes(exchange, images.get(path), null);
            return;
        }
        if ("/guests".equals(path) || "/token".equals(path)) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Basic ")) {
                send(exchange, 401, error("invalid_client", "Client credentials required"));
            } else if ("/guests".equals(path)) {
                String username = addUser("guest" + (++guests) + "-" + UUID.randomUUID().toString().substring(0, 8));
                send(exchange, 200, JSON.createObjectNode().put("username", username));
            } else {
                token(exchange, params);
            }
            return;
        }
        String userId = bearer(exchange);
        if (userId == null) {
            return;
        }
        if ("/".equals(path) && "POST".equals(method)) {
            match(exchange, body);
        } else if ("/user/me".equals(path)) {
            String username = null;
            for (Map.Entry<String, String> entry : userIds.entrySet()) {
                if (entry.getValue().equals(userId)) {
                    username = entry.getKey();
                }
            }
            send(exchange, 200, JSON.createObjectNode().put("id", userId).put("username", username));
        } else if ("/aura/get".equals(path)) {
            getDoc(exchange, "aura", first(params, "id"));
        } else if ("/channels/get".equals(path)) {
            getDoc(exchange, "channel", first(params, "id"));
        } else if ("/owner/get".equals(path)) {
            getDoc(exchange, "owner", first(params, "id"));
        } else if ("/augmentation/get".equals(path)) {
            getDoc(exchange, "overlay", first(params, "id"));
        } else if ("/image/thumbnail".equals(path) || "/image/preview".equals(path)) {
            byte[] image = images.get(first(params, "id"));
            String etag = image == null ? null : "\"" + md5(image) + "\"";
            if (image != null) {
                exchange.getResponseHeaders().add("Cache-Control", "max-age=" + maxAgeSeconds);
            }
            if (etag != null && etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.getResponseHeaders().add("ETag", etag);
                notModified++;
                exchange.sendResponseHeaders(304, -1);
            } else {
                sendBytes(exchange, image, etag);
            }
        } else if ("/aura/getRating".equals(path) || "/channels/getRating".equals(path)) {
            Set<String> likers = likers(first(params, "id"));
            send(exchange, 200, JSON.createObjectNode().put("liked", likers.contains(userId)).put("score", likers.size()));
        } else if ("/aura/like".equals(path) || "/channels/like".equals(path)) {
            String id = first(params, "/aura/like".equals(path) ? "id" : "channelId");
            likers(id).add(userId);
            send(exchange, 200, JSON.createObjectNode().put("ok", true));
        } else if ("/channels/listSubscribed".equals(path)) {
            ArrayNode results = JSON.createArrayNode();
            for (String channelId : subscribed(userId)) {
                ObjectNode entry = results.addObject().put("id", channelId).put("pending", false)
                        .put("reason", "Subscribed").put("since", System.currentTimeMillis() / 1000);
                entry.set("doc", kind("channel").get(channelId));
            }
            send(exchange, 200, page(results, params));
        } else if ("/channels/subscribe".equals(path)) {
            for (String channelId : all(params, "subscribe")) {
                subscribed(userId).add(channelId);
            }
            for (String channelId : all(params, "unsubscribe")) {
                subscribed(userId).remove(channelId);
            }
            send(exchange, 200, JSON.createObjectNode().put("ok", true));
        } else if ("/aura/byChannel".equals(path)) {
            ArrayNode results = JSON.createArrayNode();
            for (ObjectNode aura : kind("aura").values()) {
                if (aura.path("channelId").asText().equals(first(params, "channelId"))) {
                    results.addObject().put("id", aura.get("id").asText()).put("rev", aura.path("rev").asText()).set("doc", aura);
                }
            }
            send(exchange, 200, page(results, params));
        } else if ("/channels/shareLink".equals(path)) {
            send(exchange, 200, JSON.createObjectNode().put("shareLink", origin + "/channels/" + first(params, "id")));
        } else if ("/phone/addScreenshot".equals(path)) {
            String id = UUID.randomUUID().toString();
            images.put("/screenshots/" + id, multipartData(contentType, body));
            send(exchange, 200, JSON.createObjectNode().put("id", id).put("ok", true).put("rev", "1-" + id)
                    .put("url", origin + "/screenshots/" + id));
        } else if ("/phone/activeData".equals(path)) {
            send(exchange, 200, sync(params));
        } else if ("/phone/saveUsageEvents".equals(path)) {
            for (com.fasterxml.jackson.databind.JsonNode event : JSON.readTree(first(params, "data"))) {
                usageEvents.add((ObjectNode) event);
            }
            send(exchange, 200, JSON.createObjectNode().put("ok", true));
        } else {
            send(exchange, 404, error("not_found", "No such endpoint: " + path));
        }
    }

    private void token(HttpExchange exchange, Map<String, List<String>> params) throws IOException {
        String userId;
        if ("password".equals(first(params, "grant_type"))) {
            userId = userIds.get(first(params, "username"));
        } else if ("refresh_token".equals(first(params, "grant_type"))) {
            userId = refreshTokens.remove(first(params, "refresh_token"));
        } else {
            userId = null;
        }
        if (userId == null) {
            send(exchange, 400, error("invalid_grant", "Unknown user or refresh token"));
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(userId, System.currentTimeMillis() + tokenLifetimeMillis));
        refreshTokens.put(refresh, userId);
        exchange.getResponseHeaders().add("X-Rentatix-User", userId);
        send(exchange, 200, JSON.createObjectNode().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "bearer").put("expires_in", String.valueOf(tokenLifetimeMillis / 1000)));
    }

    /** The user of a valid bearer token, or null when the answer (an error) has been sent. */
    private String bearer(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = authorization == null || !authorization.startsWith("Bearer ")
                ? null : accessTokens.get(authorization.substring(7));
        if (token == null) {
            send(exchange, 401, error("invalid_token", "Unknown access token"));
            return null;
        }
        if (token.expires < System.currentTimeMillis()) {
            send(exchange, 401, error("expired_token", "The access token has expired"));
            return null;
        }
        return token.userId;
    }

    private void getDoc(HttpExchange exchange, String kind, String id) throws IOException {
        ObjectNode doc = kind(kind).get(id);
        if (doc == null) {
            send(exchange, 404, error("not_found", kind + " " + id + " not found"));
            return;
        }
        String etag = "\"" + doc.path("rev").asText() + "\"";
        Headers headers = exchange.getResponseHeaders();
        headers.add("ETag", etag);
        headers.add("Cache-Control", "max-age=" + maxAgeSeconds);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            notModified++;
            exchange.sendResponseHeaders(304, -1);
        } else {
            send(exchange, 200, doc);
        }
    }

    private ObjectNode sync(Map<String, List<String>> params) {
        ObjectNode result = JSON.createObjectNode();
        ObjectNode deleted = result.putObject("deleted");
        ObjectNode inactive = result.putObject("inactive");
        String[][] kinds = {{"a_", "aura", "auras"}, {"t_", "trigger", "triggers"}, {"o_", "overlay", "overlays"}};
        Set<String> sentTriggers = new HashSet<String>();
        for (String[] kind : kinds) {
            ArrayNode changed = result.putArray(kind[2]);
            ArrayNode gone = deleted.putArray(kind[2]);
            inactive.putArray(kind[2]);
            for (ObjectNode doc : kind(kind[1]).values()) {
                String held = first(params, kind[0] + doc.get("id").asText());
                if (held == null || !held.equals(doc.path("rev").asText())) {
                    changed.add(doc);
                    if ("trigger".equals(kind[1])) {
                        sentTriggers.add(doc.get("id").asText());
                    }
                }
            }
            for (String key : params.keySet()) {
                if (key.startsWith(kind[0]) && !kind(kind[1]).containsKey(key.substring(2))) {
                    gone.add(key.substring(2));
                }
            }
        }
        ArrayNode modelData = result.putArray("modelData");
        for (ObjectNode data : kind("modelData").values()) {
            if (sentTriggers.contains(data.get("id").asText())) {
                modelData.add(data);
            }
        }
        return result;
    }

    private void match(HttpExchange exchange, byte[] jpeg) throws IOException {
        matchImages.add(jpeg);
        if (retryAfterSeconds > 0) {
            exchange.getResponseHeaders().add("Retry-After", String.valueOf(retryAfterSeconds));
            send(exchange, 503, error("retry_after", "Matching is busy"));
            return;
        }
        ObjectNode result = JSON.createObjectNode();
        ArrayNode auras = result.putArray("results");
        ArrayNode modelData = result.putArray("modelData");
        for (String auraId : visibleAuras) {
            ObjectNode aura = kind("aura").get(auraId);
            if (aura != null) {
                auras.add(aura);
                ObjectNode data = kind("modelData").get(aura.path("triggerId").asText());
                if (data != null) {
                    modelData.add(data);
                }
            }
        }
        send(exchange, 200, result);
    }

    private static ObjectNode page(ArrayNode all, Map<String, List<String>> params) {
        int skip = first(params, "skip") == null ? 0 : Integer.parseInt(first(params, "skip"));
        int limit = first(params, "limit") == null ? all.size() : Integer.parseInt(first(params, "limit"));
        ObjectNode page = JSON.createObjectNode();
        ArrayNode results = page.putArray("results");
        for (int i = skip; i < all.size() && i < skip + limit; i++) {
            results.add(all.get(i));
        }
        return page;
    }

    // ---- helpers ----

    private Map<String, ObjectNode> kind(String kind) {
        Map<String, ObjectNode> map = docs.get(kind);
        if (map == null) {
            map = new LinkedHashMap<String, ObjectNode>();
            docs.put(kind, map);
        }
        return map;
    }

    private Set<String> likers(String id) {
        Set<String> set = likes.get(id);
        if (set == null) {
            set = new HashSet<String>();
            likes.put(id, set);
        }
        return set;
    }

    private Set<String> subscribed(String userId) {
        Set<String> set = subscriptions.get(userId);
        if (set == null) {
            set = new java.util.LinkedHashSet<String>();
            subscriptions.put(userId, set);
        }
        return set;
    }

    /** Lower-case hex MD5 of the bytes: the ETag of an image. */
    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectNode error(String code, String message) {
        return JSON.createObjectNode().put("code", code).put("message", message);
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    private static void parseForm(String form, Map<String, List<String>> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                params.put(name, values);
            }
            values.add(value);
        }
    }

    /** The bytes of the part named "data" of a multipart/form-data body. */
    private static byte[] multipartData(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"data\"")) {
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(json);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes, String etag) throws IOException {
        if (bytes == null) {
            send(exchange, 404, error("not_found", "No image"));
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        if (etag != null) {
            exchange.getResponseHeaders().add("ETag", etag);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
