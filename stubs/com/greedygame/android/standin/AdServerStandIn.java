package com.greedygame.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the com.greedygame ad server (an ad service that cannot be had here): a JDK
 * HttpServer on the loopback address, at a free port. The SDK reaches it through the manifest
 * meta-data "greedygame_server_url" set to url(). It answers a campaign request with the units it
 * holds among those asked for, or, once it holds a partner campaign, with a partner fill of the
 * units asked for. It also serves the partners' native ads by placement, serves the files it holds,
 * and records every request it gets (trackers, signals, crash reports).
 */
public class AdServerStandIn {
    private final HttpServer mServer;
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> mUnits = new ConcurrentHashMap<>();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> mNativeAds = new ConcurrentHashMap<>();
    private final AtomicInteger mCampaigns = new AtomicInteger();
    private volatile JSONObject mPartner;
    private volatile String mTemplateFile;

    public AdServerStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Holds a file, served at files/name; returns its URL.
     */
    public String putFile(String name, byte[] data) {
        mFiles.put(name, data);
        return url() + "files/" + name;
    }

    /**
     * Holds a unit that shows the named file, with its UII style and an impression tracker.
     */
    public void addUnit(String unitId, String fileName, double opacity, boolean outsideClose) throws JSONException {
        mUnits.put(unitId, new JSONObject()
                .put("id", unitId)
                .put("url", url() + "files/" + fileName)
                .put("opacity", opacity)
                .put("outside_close", outsideClose)
                .put("impression", new JSONArray().put(url() + "track/impression/" + unitId)));
    }

    public void removeUnit(String unitId) {
        mUnits.remove(unitId);
    }

    /**
     * From now on campaigns are partner fills: the partner's ad at the placement, branded with the
     * named template, and a tracker per event at track/event.
     */
    public void setPartner(String name, String fillType, String placement, String templateFile) throws JSONException {
        JSONObject trackers = new JSONObject();
        for (String event : new String[]{"prepared", "failed", "impression", "loaded", "clicked", "closed", "left_app", "opened"}) {
            trackers.put(event, new JSONArray().put(url() + "track/" + event));
        }
        mPartner = new JSONObject().put("name", name).put("fill_type", fillType).put("placement", placement)
                .put("trackers", trackers);
        mTemplateFile = templateFile;
    }

    /**
     * Holds a partner's native ad for a placement: {"title", "cta", "icon", "image", "description",
     * "redirection_url"}.
     */
    public void addNativeAd(String placement, JSONObject ad) {
        mNativeAds.put(placement, ad);
    }

    /**
     * Every request so far, as "METHOD /path body".
     */
    public List<String> requests() {
        return mRequests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        mRequests.add(exchange.getRequestMethod() + " " + path + " " + body);
        byte[] answer = new byte[0];
        int status = 200;
        try {
            if (path.equals("/campaign")) {
                answer = campaign(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/native")) {
                answer = bytes(mNativeAds.get(new JSONObject(body).getString("placement")));
            } else if (path.startsWith("/files/")) {
                answer = mFiles.get(path.substring("/files/".length()));
            }
        } catch (JSONException e) {
            status = 400;
        }
        if (answer == null) {
            answer = new byte[0];
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] bytes(JSONObject json) {
        return json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A new campaign: a partner fill of the units asked for, or the held units among them (it may
     * have none).
     */
    private JSONObject campaign(JSONObject request) throws JSONException {
        JSONArray asked = request.getJSONArray("units");
        JSONArray units = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject unit = mPartner != null
                    ? new JSONObject().put("id", asked.getString(i)).put("url", url() + "files/" + mTemplateFile)
                    : mUnits.get(asked.getString(i));
            if (unit != null) {
                units.put(unit);
            }
        }
        return new JSONObject()
                .put("id", "campaign-" + mCampaigns.incrementAndGet())
                .put("fill", mPartner != null ? "sdk" : "s2s")
                .put("partner", mPartner)
                .put("units", units);
    }
}
