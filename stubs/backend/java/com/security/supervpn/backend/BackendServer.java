/*
 * Stand-in for the VPN provider's web API (test-only, never in the app). The real server cannot be
 * had, so this small HTTP server on 127.0.0.1 answers every link of request.Links the app calls,
 * from its own data files (/backend/*.json on the test class path), and keeps per-uuid state in
 * memory. The app reaches it unchanged when the JVM's http.proxyHost/http.proxyPort point at it.
 */
package com.security.supervpn.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in: start() it, point the JVM proxy settings at getPort(), stop() it.
 */
public class BackendServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String LIST_SERVER = "/freevpn/api/listServer";
    /** Paths that carry encrypted params: the user data root, then the others. */
    private static final List<String> PATHS = Arrays.asList("/", "/freevpn/api/getProfile",
            "/vpn/api/v1/notify", "/vpn/api/v1/reward", "/vpn/api/v1/referer", "/vpn/api/v1/feedback");

    /** Below this app version the user data answer is error 3 (must update). */
    public int minVersion;
    /** Below this app version the user data answer is error 2 (should update). */
    public int latestVersion;
    /** When set, every answer is this body instead (an error page, say). */
    public String errorPage;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final Map<String, UserState> users = new HashMap<>();
    private final HttpServer server;
    private final JsonArray servers;
    private final JsonArray notifications;
    private final Map<String, Integer> vipCodes = new HashMap<>();
    private final String rewardCode;
    private final long freeTraffic;
    private final int videoview;

    private BackendServer() throws IOException {
        JsonObject config = read("/backend/config.json").getAsJsonObject();
        minVersion = config.get("minVersion").getAsInt();
        latestVersion = config.get("latestVersion").getAsInt();
        freeTraffic = config.get("freeTraffic").getAsLong();
        videoview = config.get("videoview").getAsInt();
        rewardCode = config.get("rewardCode").getAsString();
        for (Map.Entry<String, JsonElement> entry : config.getAsJsonObject("vipCodes").entrySet()) {
            vipCodes.put(entry.getKey(), entry.getValue().getAsInt());
        }
        servers = read("/backend/servers.json").getAsJsonObject().getAsJsonArray("servers");
        notifications = read("/backend/notifications.json").getAsJsonObject().getAsJsonArray("notifications");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Starts a server with fresh state on a free port of 127.0.0.1.
     */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The state of the user with this uuid, created on first use. A VIP whose time ran out is
     * made free again here.
     */
    public synchronized UserState user(String uuid) {
        UserState user = users.get(uuid);
        if (user == null) {
            user = new UserState();
            user.totalFreeTraffic = freeTraffic;
            user.scode = newCode();
            user.videoview = videoview;
            users.put(uuid, user);
        }
        if (user.isvip == 1 && user.expireTime <= System.currentTimeMillis()) {
            user.isvip = 0;
        }
        return user;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject reply;
        try {
            Map<String, String> params = LIST_SERVER.equals(path) ? null : params(exchange);
            if (LIST_SERVER.equals(path)) {
                reply = listServer();
            } else if (!PATHS.contains(path)) {
                status = 404;
                reply = reply(1, "Not found");
            } else if (params == null || params.get("uuid") == null) {
                reply = reply(1, "Bad request");
            } else {
                reply = dispatch(path, params, user(params.get("uuid")));
            }
        } catch (NumberFormatException e) {
            reply = reply(1, "Bad request");
        }
        byte[] body = (errorPage != null ? errorPage : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject dispatch(String path, Map<String, String> params, UserState user) throws IOException {
        switch (path) {
            case "/freevpn/api/getProfile":
                return profile(params);
            case "/vpn/api/v1/notify":
                return wrap(reply(0, ""), notifications);
            case "/vpn/api/v1/reward":
                return reward(params, user);
            case "/vpn/api/v1/referer":
                JsonArray friends = new JsonArray();
                for (UserState.Friend friend : user.friends) {
                    friends.add(gson.toJsonTree(friend));
                }
                return wrap(reply(0, ""), friends);
            case "/vpn/api/v1/feedback":
                user.feedback.add(URLDecoder.decode(params.get("feedback"), "UTF-8"));
                return reply(0, "Thank you for your feedback");
            default:
                // The user data root; the traffic push carries the used bytes.
                if (params.containsKey("usedata")) {
                    user.totalUse = Long.parseLong(params.get("usedata"));
                }
                return userData(params, user);
        }
    }

    /**
     * The openApp answer (UserObject): applies a purchase or a code, then the version rules.
     */
    private JsonObject userData(Map<String, String> params, UserState user) {
        long now = System.currentTimeMillis();
        int error = 0;
        String message = "";
        if (params.containsKey("jsonpurchasedata")) {
            if (purchase(params.get("jsonpurchasedata"), user, now)) {
                message = "Purchase verified";
            } else {
                error = 1;
                message = "Purchase could not be verified";
            }
        }
        if (params.containsKey("promocode")) {
            message = code(params.get("promocode"), params.get("devicedetail"), user, now);
            if (message == null) {
                error = 1;
                message = "This code is not valid";
            }
        }
        int version = Integer.parseInt(params.get("appversion"));
        String urlUpdate = "";
        if (error == 0 && version < latestVersion) {
            error = version < minVersion ? 3 : 2;
            message = "Please update the app";
            urlUpdate = "market://details?id=" + params.get("packageName");
        }

        JsonObject detail = new JsonObject();
        detail.addProperty("isvip", user.isvip);
        detail.addProperty("totalUse", user.totalUse);
        detail.addProperty("totalFreeTraffic", user.totalFreeTraffic);
        detail.addProperty("scode", user.scode);
        detail.addProperty("sreferer", user.sreferer);
        detail.addProperty("videoview", user.videoview);
        detail.addProperty("expireTime", user.expireTime);
        detail.addProperty("currentTime", now);
        JsonArray details = new JsonArray();
        details.add(detail);
        JsonObject reply = reply(error, message);
        reply.addProperty("urlUpdate", urlUpdate);
        return wrap(reply, details);
    }

    /**
     * Applies a store purchase; false when its JSON cannot be read.
     */
    private boolean purchase(String json, UserState user, long now) {
        JsonObject purchase;
        try {
            purchase = gson.fromJson(json, JsonObject.class);
        } catch (JsonParseException e) {
            return false;
        }
        if (purchase == null || !purchase.has("productId")) {
            return false;
        }
        String productId = purchase.get("productId").getAsString();
        if (productId.contains("subscribe")) {
            user.isvip = 2;
        } else {
            user.isvip = 1;
            user.expireTime = now + (productId.contains("3_month") ? 90 : 30) * DAY;
        }
        return true;
    }

    /**
     * Applies a friend's invite code or a VIP code; returns the answer's message, null when the
     * code is not valid for this user.
     */
    private String code(String entered, String devicename, UserState user, long now) {
        String code = entered.trim().toUpperCase(Locale.US);
        UserState owner = ownerOf(code);
        if (owner != null && owner != user && user.sreferer.isEmpty()) {
            user.sreferer = code;
            owner.friends.add(new UserState.Friend("", devicename, now));
            return "Your friend's code was accepted";
        }
        Integer days = vipCodes.get(code);
        if (days == null) {
            return null;
        }
        user.isvip = 1;
        user.expireTime = now + days * DAY;
        return "Code accepted: " + days + " VIP days";
    }

    private JsonObject listServer() {
        JsonArray locations = new JsonArray();
        for (JsonElement entry : servers) {
            locations.add(location(entry.getAsJsonObject()));
        }
        return wrap(reply(0, ""), locations);
    }

    /**
     * The VPNObject answer: the country's OpenVPN config, encrypted with the package key.
     */
    private JsonObject profile(Map<String, String> params) {
        for (JsonElement element : servers) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.get("countryShort").getAsString().equals(params.get("country"))) {
                continue;
            }
            String config = "client\ndev tun\nproto " + entry.get("proto").getAsString()
                    + "\nremote " + entry.get("host").getAsString() + " " + entry.get("port").getAsInt()
                    + "\nresolv-retry infinite\nnobind\npersist-key\npersist-tun\ncipher AES-256-CBC"
                    + "\nauth SHA256\nverb 3\n"
                    + (entry.get("authUserPass").getAsBoolean() ? "auth-user-pass\n" : "");
            JsonObject detail = location(entry);
            detail.addProperty("openVpnConfigDataBase64", encrypt(params.get("packageName"), config));
            JsonArray details = new JsonArray();
            details.add(detail);
            return wrap(reply(0, ""), details);
        }
        return reply(1, "Unknown country");
    }

    /**
     * The RewardObject answer: free MB and a VIP code by turns.
     */
    private JsonObject reward(Map<String, String> params, UserState user) {
        long amount = Long.parseLong(params.get("amount"));
        JsonObject detail = new JsonObject();
        if (user.rewardsSeen % 2 == 0) {
            user.totalFreeTraffic += amount * 1048576;
            detail.addProperty("type", 1);
            detail.addProperty("desc", "You got " + amount + " MB of free traffic");
        } else {
            detail.addProperty("type", 2);
            detail.addProperty("desc", "You got a VIP code");
            detail.addProperty("code", rewardCode);
        }
        user.rewardsSeen++;
        detail.addProperty("totalFreeTraffic", user.totalFreeTraffic);
        detail.addProperty("totalUse", user.totalUse);
        JsonArray details = new JsonArray();
        details.add(detail);
        return wrap(reply(0, ""), details);
    }

    private static JsonObject location(JsonObject entry) {
        JsonObject location = new JsonObject();
        location.add("countryShort", entry.get("countryShort"));
        location.add("countryLong", entry.get("countryLong"));
        return location;
    }

    private static JsonObject reply(int error, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * Puts the details into the answer as data:[{data:[...]}].
     */
    private static JsonObject wrap(JsonObject reply, JsonArray details) {
        JsonObject group = new JsonObject();
        group.add("data", details);
        JsonArray data = new JsonArray();
        data.add(group);
        reply.add("data", data);
        return reply;
    }

    private UserState ownerOf(String code) {
        for (UserState user : users.values()) {
            if (user.scode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    private String newCode() {
        String code;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                builder.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = builder.toString();
        } while (ownerOf(code) != null || vipCodes.containsKey(code));
        return code;
    }

    /**
     * The decrypted "k=v&k=v" params of a request (GET query or POST form), null when unreadable.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String form;
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
            form = new String(body.toByteArray(), StandardCharsets.UTF_8);
        } else {
            form = exchange.getRequestURI().getRawQuery();
        }
        if (form == null) {
            return null;
        }
        Map<String, String> outer = split(form, true);
        if (outer.get("data") == null || outer.get("packageName") == null) {
            return null;
        }
        try {
            return split(decrypt(outer.get("packageName"), outer.get("data")), false);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Splits "k=v&k=v" on '&', then on the first '='; parts without '=' (Volley's trailing '&')
     * are skipped.
     */
    private static Map<String, String> split(String text, boolean urlEncoded) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String value = pair.substring(equals + 1);
            map.put(pair.substring(0, equals), urlEncoded ? URLDecoder.decode(value, "UTF-8") : value);
        }
        return map;
    }

    private static SecretKeySpec key(String packageName) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    /**
     * The app's AES scheme: URL-safe Base64 (no padding) of IV || AES-256-CBC ciphertext.
     */
    static String encrypt(String packageName, String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(packageName), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String packageName, String data) throws GeneralSecurityException {
        byte[] in = Base64.getUrlDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(packageName), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static JsonElement read(String resource) throws IOException {
        InputStreamReader reader = new InputStreamReader(BackendServer.class.getResourceAsStream(resource),
                StandardCharsets.UTF_8);
        try {
            return new Gson().fromJson(reader, JsonElement.class);
        } finally {
            reader.close();
        }
    }
}
