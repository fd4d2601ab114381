package server.http;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stands in for the live SDK's HTTP servers (the api, monitor and file-store hosts that the code
 * names as *.example): on 127.0.0.1, a free port. Each endpoint answers from what was sent.
 * Endpoints are registered by path ({@link #register}); a path ending in "/" also takes every path
 * below it. Point the SDK at it with AppConfig.setDebugHttpHost(context, server.baseUrl()).
 * Endpoints here: report, jwt, upload url, upload (PUT /upload/name), download (GET /files/name)
 * and the upload-done notice, which checks that the notified file was uploaded; the screen, room,
 * image and real-name endpoints are registered from their own classes.
 */
public class LiveHttpServer {

    /** One endpoint: a class or a one-line lambda. */
    public interface Endpoint {
        Reply handle(Request request, LiveHttpServer server) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        /** Header names in lower case. */
        public final Map<String, String> headers = new HashMap<>();
        /** Query and form (x-www-form-urlencoded) parameters. */
        public final Map<String, String> params = new HashMap<>();
        public byte[] body;

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    public static class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int code, JsonObject json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** {"code":code[,"data":data]} */
        public static Reply code(int status, String code, JsonObject data) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            if (data != null) json.add("data", data);
            return json(status, json);
        }
    }

    public final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Uploaded files by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** JWTs handed out by the jwt endpoint and still accepted ({@link #expireJwts} drops them). */
    public final Set<String> jwts = ConcurrentHashMap.newKeySet();
    /** The user token the TCP server issued to a uid (3/28); the jwt endpoint checks signatures with it. */
    public volatile Function<String, String> userTokens = uid -> null;
    /** Seconds this server's clock is ahead of the client's; a timestamp further off than 300 s is stale. */
    public volatile long clockOffset;
    private HttpServer server;

    public LiveHttpServer() {
        register("/cgi_report", LiveHttpServer::report);
        register("/jwt/token", LiveHttpServer::jwt);
        register("/log_upload/url", LiveHttpServer::uploadUrl);
        register("/upload/", LiveHttpServer::upload);
        register("/files/", LiveHttpServer::download);
        register("/log_upload/notify", LiveHttpServer::uploadNotify);
        LiveScreenEndpoints.register(this);
        LiveRoomEndpoints.register(this);
        ImageEndpoints.register(this);
        RealNameEndpoints.register(this);
    }

    public LiveHttpServer register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    public LiveHttpServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received on one path. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) if (request.path.equals(path)) list.add(request);
        }
        return list;
    }

    /** Signs the jwt request's Authentication with the user tokens the lookup gives (LoginHandlers.of(tcp)::userToken). */
    public LiveHttpServer userTokens(Function<String, String> lookup) {
        userTokens = lookup;
        return this;
    }

    /** The JWTs handed out so far are no longer accepted. */
    public void expireJwts() {
        jwts.clear();
    }

    /**
     * Wraps an endpoint that needs "Authorization: Bearer jwt" with a JWT this server handed out;
     * without one it answers code JWT_CLAIM_EXPIRED in a 200 reply, which the SDK refreshes on.
     */
    public static Endpoint protect(Endpoint endpoint) {
        return (request, server) -> {
            if (jwtUid(request, server) == null) {
                return Reply.code(200, "JWT_CLAIM_EXPIRED", null);
            }
            return endpoint.handle(request, server);
        };
    }

    /** The uid the request's Bearer JWT names, or null without a JWT this server handed out. */
    public static String jwtUid(Request request, LiveHttpServer server) {
        String auth = request.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Bearer ") || !server.jwts.contains(auth.substring(7))) {
            return null;
        }
        return auth.substring(7, auth.indexOf('.'));
    }

    private Endpoint find(String path) {
        Endpoint endpoint = endpoints.get(path);
        String best = null;
        for (String key : endpoints.keySet()) {
            if (endpoint == null && key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) best = key;
        }
        return endpoint != null ? endpoint : best != null ? endpoints.get(best) : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        request.body = readAll(exchange.getRequestBody());
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        if (request.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        requests.add(request);
        Reply reply;
        Endpoint endpoint = find(request.path);
        try {
            reply = endpoint == null ? Reply.code(404, "not_found", null) : endpoint.handle(request, this);
        } catch (Exception e) {
            reply = Reply.code(500, "error: " + e, null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseParams(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Stats: form info = "id=..,,key=value,,..." and app; answers result 0 when it carries an id. */
    static Reply report(Request request, LiveHttpServer server) {
        JsonObject json = new JsonObject();
        boolean ok = request.param("info").startsWith("id=") && !request.param("app").isEmpty();
        json.addProperty("result", ok ? 0 : 1);
        json.addProperty("reason", ok ? "" : "info must start with id= and name its app");
        return Reply.json(ok ? 200 : 400, json);
    }

    /**
     * JWT: appid, uid, eid, timestamp and Authentication = md5("appid_timestamp_usertoken") with the
     * uid's user token; a timestamp more than 300 s off this server's clock gets INVALID_TIMESTAMP
     * with the server's time. The token names uid and eid.
     */
    static Reply jwt(Request request, LiveHttpServer server) throws Exception {
        String[] keys = {"appid", "uid", "eid", "timestamp"};
        for (String key : keys) {
            if (request.param(key).isEmpty()) return Reply.code(400, "MISSING_" + key.toUpperCase(), null);
        }
        String userToken = server.userTokens.apply(request.param("uid"));
        String text = request.param("appid") + "_" + request.param("timestamp") + "_" + userToken;
        if (userToken == null || !md5(text).equals(request.headers.getOrDefault("authentication", ""))) {
            return Reply.code(401, "INVALID_SIGNATURE", null);
        }
        long now = System.currentTimeMillis() / 1000 + server.clockOffset;
        long timestamp = request.param("timestamp").matches("\\d{1,18}") ? Long.parseLong(request.param("timestamp")) : -1;
        if (Math.abs(now - timestamp) > 300) {
            JsonObject json = new JsonObject();
            json.addProperty("code", "INVALID_TIMESTAMP");
            json.addProperty("time", String.valueOf(now));
            return Reply.json(400, json);
        }
        String token = request.param("uid") + "." + request.param("eid") + "." + UUID.randomUUID();
        server.jwts.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("jwt", token);
        return Reply.code(200, "ok", data);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }

    /** Upload address for product/service; both urls point back at this server. */
    static Reply uploadUrl(Request request, LiveHttpServer server) {
        if (request.param("product").isEmpty() || request.param("service").isEmpty()) return Reply.code(200, "bad_request", null);
        String name = request.param("product") + "-" + request.param("service") + "-" + UUID.randomUUID() + ".zip";
        JsonObject data = new JsonObject();
        data.addProperty("upload_url", server.baseUrl() + "/upload/" + name);
        data.addProperty("download_url", server.baseUrl() + "/files/" + name);
        data.addProperty("expire", request.param("expire"));
        return Reply.code(200, "ok", data);
    }

    /** PUT/POST of a file with the public-read acl; stored under its name. */
    static Reply upload(Request request, LiveHttpServer server) {
        if (!"public-read".equals(request.headers.get("x-amz-acl"))) return Reply.code(403, "AccessDenied", null);
        if (request.body.length == 0) return Reply.code(400, "EmptyBody", null);
        server.files.put(request.path.substring("/upload/".length()), request.body);
        return Reply.code(200, "ok", null);
    }

    static Reply download(Request request, LiveHttpServer server) {
        byte[] file = server.files.get(request.path.substring("/files/".length()));
        return file == null ? Reply.code(404, "NoSuchKey", null) : new Reply(200, "application/octet-stream", file);
    }

    /** Upload-done notice: uid, sn, type and a url whose file was uploaded here. */
    static Reply uploadNotify(Request request, LiveHttpServer server) {
        String url = request.param("url");
        String prefix = server.baseUrl() + "/files/";
        if (request.param("sn").isEmpty() || request.param("type").isEmpty()) return Reply.code(400, "bad_request", null);
        if (!url.startsWith(prefix) || !server.files.containsKey(url.substring(prefix.length()))) return Reply.code(404, "file_not_found", null);
        return Reply.code(200, "ok", null);
    }

    /** Runs alone: prints its address and serves until stopped. */
    public static void main(String[] args) throws Exception {
        LiveHttpServer server = new LiveHttpServer().start();
        System.out.println("LiveHttpServer " + server.baseUrl());
        Thread.currentThread().join();
    }
}
