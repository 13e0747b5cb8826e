package com.s10.launcher.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A local HTTP server for the tests (HTTPS too, behind proxyAll): serves bodies by path (404 for others),
 * records each request.
 */
public class NetTestServer {
    /** The hosts that the code names, and info.test, which a test puts in a setting. */
    private static final String HOSTS = "dns:config.example,dns:themes.example,"
            + "dns:nati.oss-cn-hangzhou.aliyuncs.com,dns:info.test,ip:203.0.113.10,ip:203.0.113.20";
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    /**
     * Built once per JVM by tls() and shared by every instance.
     */
    private static SSLContext tls;
    private final HttpServer server;
    /**
     * Concurrent because handler threads read it while a test may add bodies.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /** "METHOD host path?query body" of each request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Holds null for properties that were unset, so restore clears them again.
     */
    private final Map<String, String> oldProxy = new HashMap<>();
    private SSLSocketFactory oldFactory;
    /**
     * Null until proxyAll runs; close uses it to tell whether there is proxy state to undo.
     */
    private ServerSocket tunnel;
    private HttpsServer secure;

    public NetTestServer() throws IOException {
        // Port 0 lets the system choose; url reads the chosen port back.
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
        // A later call for the same path replaces the body, so a test can change answers between
        // runs.
        bodies.put(path, body);
        return this;
    }

    /**
     * Sends every request for an address written in the code here (restored by close): HTTPS through a
     * tunnel that ends TLS with a key that the client trusts for the code's hosts; plain HTTP is refused.
     */
    public void proxyAll() {
        try {
            // Listens on loopback only, with a backlog of 50.
            tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
            secure.createContext("/", this::handle);
            secure.start();
            oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            // Replaces the JVM-wide default so HttpsURLConnection trusts the self-signed key; the
            // old factory is kept for close.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The accept loop runs on a daemon thread and ends when close closes the tunnel and accept
        // throws.
        daemon(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> relay(client));
                }
            } catch (IOException closed) {
            }
        });
        for (String key : PROXY_KEYS) {
            oldProxy.put(key, System.getProperty(key));
            System.setProperty(key, key.endsWith("Host") ? "127.0.0.1" : String.valueOf(tunnel.getLocalPort()));
        }
    }

    public void close() {
        // Proxy state is undone only if proxyAll ran.
        if (tunnel != null) {
            oldProxy.forEach(NetTestServer::restore);
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            secure.stop(0);
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
        }
        server.stop(0);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** A self-signed key for HOSTS, made once by the JDK's keytool; trusted by the client side too. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            // The empty temp file is deleted so keytool creates the store itself; deleteOnExit
            // removes the store when the JVM ends.
            File store = File.createTempFile("net-test", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] password = "net-test".toCharArray();
            // The SAN extension lists every HOSTS entry, so hostname checks pass for each dns name
            // and ip.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storepass", new String(password), "-alias", "local",
                    "-keyalg", "RSA", "-dname", "CN=local", "-ext", "SAN=" + HOSTS).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same keystore serves as the trust store, so clients of this context accept the
            // self-signed certificate.
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    /** Answers a CONNECT and relays its bytes to the HTTPS server; answers 403 to anything else. */
    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time, up to the blank line that ends the headers, so no TLS
            // bytes sent after it are consumed.
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                // The client closed before the header ended.
                if (b < 0) return;
                head.append((char) b);
            }
            boolean connect = head.toString().startsWith("CONNECT ");
            client.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (!connect) return;
            // TLS runs between the client and the HTTPS server; the tunnel only copies bytes.
            Socket https = new Socket("127.0.0.1", secure.getAddress().getPort());
            // One direction runs on a daemon thread and the other on this thread; each pipe closes
            // its target when its source ends.
            daemon(() -> pipe(https, client));
            pipe(client, https);
        } catch (IOException ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies until from ends or fails, then closes to, so the opposite pipe also sees the end.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Daemon threads do not keep the JVM alive once the tests end.
     */
    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        // The body is drained before answering and logged as text at the end of the record.
        ex.getRequestBody().transferTo(in);
        String query = ex.getRequestURI().getRawQuery();
        // For example: GET config.example /cfg/get_cfg_zip.php?query, then a space and an empty
        // body.
        requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " "
                + ex.getRequestURI().getPath() + (query == null ? "" : "?" + query) + " " + in);
        byte[] body = bodies.get(ex.getRequestURI().getPath());
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            // A length of -1 tells HttpServer there is no body, so an empty byte array is sent
            // that way.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
