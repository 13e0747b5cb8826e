/*
 * Sends GET and POST requests over HttpURLConnection with 15 s timeouts. Both encode a Bundle's
 * entries as UTF-8 form pairs through encode. open only builds the connection; read sends the
 * request by asking for the status, rejects any status outside 2xx with an IOException, and
 * returns the whole body, disconnecting in every case.
 */
package com.s10.launcher.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Plain HTTP requests of the config and ad services. */
public class HttpUtils {
    private static final int TIMEOUT = 15000;

    /** GET with the bundle's entries as the query; the body as UTF-8 text. */
    public static String request(String url, Bundle params) throws IOException {
        // The query is joined with & when the url already has one, e.g. /a?x=1 with y=2 gives
        // /a?x=1&y=2. An empty or null bundle leaves the url as it is.
        String query = encode(params);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return new String(read(open(url)), StandardCharsets.UTF_8);
    }

    /** POST of the bundle's entries, form-encoded; the body's bytes. */
    public static byte[] post(String url, Bundle params) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body must be written before read asks for the response code, which sends the
        // request.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(encode(params).getBytes(StandardCharsets.UTF_8));
        } finally {
            IoUtils.closeQuietly(out);
        }
        return read(conn);
    }

    private static String encode(Bundle params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                // Bundle.get returns any stored type. Non-null values are sent as their
                // String.valueOf text, and null as an empty value, e.g. key=.
                Object value = params.get(key);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder form-encodes both sides, e.g. a space becomes + and & becomes %26.
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** A connection with the timeouts set, before anything connects it. */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        InputStream in = null;
        try {
            int code = conn.getResponseCode();
            // For example, 404 or 500 throws, with the code and url in the message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + conn.getURL());
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            IoUtils.closeQuietly(in);
            // Runs even when the status check throws.
            conn.disconnect();
        }
    }
}
