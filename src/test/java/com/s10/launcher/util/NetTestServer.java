package com.s10.launcher.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server for the tests: serves bodies by path (404 for others), records each request. */
public class NetTestServer {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /** "METHOD host path?query body" of each request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private String oldHost;
    private String oldPort;
    private boolean proxied;

    public NetTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public NetTestServer serve(String path, String body) {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public NetTestServer serve(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    /** Sends every request for an address written in the code here (restored by close). */
    public void proxyAll() {
        proxied = true;
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void close() {
        if (proxied) {
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
        }
        server.stop(0);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(in);
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " "
                + ex.getRequestURI().getPath() + (query == null ? "" : "?" + query) + " " + in);
        byte[] body = bodies.get(ex.getRequestURI().getPath());
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
