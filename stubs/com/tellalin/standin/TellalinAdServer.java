/*
 * Stand-in for the Tellalin ad server, an ad service that can't be had here: a plain JDK HTTP
 * server on 127.0.0.1 that answers the SDK's JSON requests from the data it is given. Point the
 * SDK at it with ApiClient.setBaseUrl(server.start()).
 *
 * Data: {"apps": [{"appId", "securityKey", "config": {...}, "networks": [...], "features": [...],
 * "campaigns": [{"format", "rewarded" (optional), ...campaign fields}], "igaAssets": {"screen": "href"}}],
 * "files": {"name": "content"}}.
 * Every request must carry an app's appId and securityKey (else 401). /networks answers the app's
 * ordered networks, /config its config, /features its features, /campaign the first campaign whose
 * format (and rewarded flag, when it has one) fits the request (else 404 "no fill"), /iga the
 * in-game ad assets' href of the requested screen (else 404);
 * /mediation, /feedback and /track are recorded. GET /files/<name> serves a file, one given by
 * putFile as its bytes or else the data's text; string values starting with "/files/" are answered
 * as full URLs.
 */
package com.tellalin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TellalinAdServer {

    private final JSONObject data;
    private final List<JSONObject> received = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    public TellalinAdServer(JSONObject data) {
        this.data = data;
    }

    /**
     * @return the base URL the SDK should use
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Holds a file (a real image or video, say), served as it is at /files/name; returns that path,
     * for the data's string values.
     */
    public String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return "/files/" + name;
    }

    /**
     * @return the bodies of the requests received on path, oldest first
     */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (JSONObject request : received) {
            if (path.equals(request.optString("path"))) bodies.add(request.optJSONObject("body"));
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                if (files.containsKey(name)) {
                    send(exchange, 200, files.get(name));
                    return;
                }
                String content = data.getJSONObject("files").optString(name, null);
                if (content == null) answer(exchange, 404, error("no such file"));
                else send(exchange, 200, content.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                received.add(new JSONObject().put("path", path).put("body", body));
            }
            JSONObject app = findApp(body.optString("appId"), body.optString("securityKey"));
            if (app == null) {
                answer(exchange, 401, error("unknown app id or wrong security key"));
                return;
            }
            switch (path) {
                case "/networks":
                    answer(exchange, 200, new JSONObject().put("networks", app.getJSONArray("networks")));
                    break;
                case "/config":
                    answer(exchange, 200, new JSONObject().put("config", withFileUrls(app.getJSONObject("config"))));
                    break;
                case "/features":
                    answer(exchange, 200, new JSONObject().put("features", app.optJSONArray("features")));
                    break;
                case "/campaign":
                    JSONObject campaign = pickCampaign(app, body);
                    if (campaign == null) answer(exchange, 404, error("no fill for " + body.optString("format")));
                    else answer(exchange, 200, new JSONObject().put("campaign", withFileUrls(campaign)));
                    break;
                case "/iga":
                    String href = app.optJSONObject("igaAssets") == null ? null
                            : app.getJSONObject("igaAssets").optString(body.optString("screenName"), null);
                    if (href == null) answer(exchange, 404, error("no in-game ad assets for " + body.optString("screenName")));
                    else answer(exchange, 200, withFileUrls(new JSONObject().put("href", href)));
                    break;
                case "/mediation":
                case "/feedback":
                case "/track":
                    answer(exchange, 200, new JSONObject().put("ok", true));
                    break;
                default:
                    answer(exchange, 404, error("unknown path " + path));
            }
        } catch (Exception e) {
            answer(exchange, 400, error(e.toString()));
        }
    }

    private JSONObject findApp(String appId, String securityKey) {
        JSONArray apps = data.optJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app.optString("appId").equals(appId) && app.optString("securityKey").equals(securityKey)) return app;
        }
        return null;
    }

    private JSONObject pickCampaign(JSONObject app, JSONObject request) {
        JSONArray campaigns = app.optJSONArray("campaigns");
        for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            if (campaign.optString("format").equals(request.optString("format"))
                    && (!campaign.has("rewarded") || campaign.optBoolean("rewarded") == request.optBoolean("rewarded"))) {
                return campaign;
            }
        }
        return null;
    }

    private JSONObject withFileUrls(JSONObject json) throws Exception {
        JSONObject copy = new JSONObject(json.toString());
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.get(key);
            if (value instanceof String && ((String) value).startsWith("/files/")) copy.put(key, baseUrl() + value);
        }
        return copy;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
