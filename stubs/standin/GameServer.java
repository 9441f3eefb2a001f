package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's and the publisher's servers, on localhost:8917, where the shipped
 * settings (res/raw/jwconfig, assets/overseasdk, the hw_server_url string) point. Each route
 * answers from the form it is posted:
 * /order creates the game's order for a complete pipe-joined extraInfo;
 * /uuwidget/invite/create issues an invite code and /uuwidget/invite/input takes one it issued,
 * both when their MD5 key is right; /community answers the community of a game's server;
 * /sdk/order and /sdk/verify create the SDK's order and verify a purchase for that order, when
 * the request's sign is right.
 */
public class GameServer {
    public static final int PORT = 8917;
    private static HttpServer server;
    private static int orders = 0;
    private static final Map<String, JSONObject> invites = new HashMap<>();

    /** Starts listening, once. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", GameServer::handle);
        server.start();
    }

    /** Stops listening, as when the servers can't be reached; start() listens again. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        try {
            reply = answer(path, form).toString().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            status = 404;
            reply = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("Server " + path + " " + form + " -> " + status + " " + new String(reply, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/order": {
                String extraInfo = form.getOrDefault("extraInfo", "");
                if (extraInfo.split("\\|", -1).length != 14) return new JSONObject().put("responseCode", 1);
                return new JSONObject().put("responseCode", 0).put("orderId", "GO" + (++orders)).put("params", extraInfo);
            }
            case "/uuwidget/invite/create":
            case "/uuwidget/invite/input": {
                String key = md5(form.get("gameId") + form.get("channelId") + form.get("serverId") + form.get("userId") + form.get("roleId") + ",,uuclient");
                if (!key.equals(form.get("key"))) return new JSONObject().put("returnCode", "002").put("message", "bad key");
                if (path.endsWith("create")) {
                    String code = md5(form.get("userId") + form.get("serverId") + form.get("roleId")).substring(0, 8).toUpperCase();
                    invites.put(code, new JSONObject(form).put("maxInviteCount", 10));
                    return new JSONObject().put("returnCode", "000").put("message", code);
                }
                JSONObject inviter = invites.get(form.get("inviteCode"));
                if (inviter == null) return new JSONObject().put("returnCode", "001").put("message", "unknown invite code");
                return new JSONObject().put("returnCode", "000").put("data", inviter);
            }
            case "/community": {
                if (form.getOrDefault("gameId", "").isEmpty() || form.getOrDefault("serverId", "").isEmpty()) return new JSONObject().put("returnCode", "001");
                return new JSONObject().put("returnCode", "000").put("data", new JSONObject()
                        .put("url", "http://localhost:" + PORT + "/community/" + form.get("gameId") + "/" + form.get("serverId") + "?lang=" + form.get("language")));
            }
            case "/sdk/order":
            case "/sdk/verify": {
                String sign = form.remove("sign");
                StringBuilder signed = new StringBuilder();
                for (Map.Entry<String, String> entry : form.entrySet()) signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                if (!md5(signed.toString()).equals(sign)) return new JSONObject().put("result", false).put("error", "bad sign");
                if (path.endsWith("order")) {
                    return new JSONObject().put("result", true).put("data", new JSONObject().put("orderNo", "QG" + (++orders)));
                }
                String profileId = new JSONObject(form.get("purchaseData")).optString("obfuscatedProfileId");
                boolean verified = profileId.equals(form.get("orderNum"));
                return new JSONObject().put("result", verified).put("data", new JSONObject().put("message", verified ? "AsyRequestSuccess" : "order mismatch"));
            }
            default:
                throw new IllegalArgumentException("no route " + path);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
