package velverix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the velverix back end, a server that can't be had here: a loopback HTTP server
 * (JDK com.sun.net.httpserver) on a free port. A POST's body is kept under its path (events at
 * /events, profile syncs at /profile) and answered with {"count": bodies kept at that path}; a
 * GET serves the file put under its path (campaign images), or 404. Point the SDK at it with
 * velverix.activitysdk.Api.serverUrl = server.url().
 */
public class BackendServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, List<String>> posts = new ConcurrentHashMap<>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** The bodies posted to path, oldest first. */
    public List<String> posts(String path) {
        return new ArrayList<>(posts.getOrDefault(path, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            List<String> kept = posts.computeIfAbsent(path, p -> new ArrayList<>());
            synchronized (kept) {
                kept.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = ("{\"count\":" + kept.size() + "}").getBytes(StandardCharsets.UTF_8);
            }
        } else if (files.containsKey(path)) {
            reply = files.get(path);
        } else {
            status = 404;
            reply = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
