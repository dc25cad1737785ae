// Stands in for the backend's view of one HTTP request (query, form body or JSON body) made by the app to its servers.
package com.dranevia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: method, path, the parameters sent (query and form fields, or a JSON body's top-level fields). */
public final class StubRequest {
    public final String method;
    public final String path;
    public final String body;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** Answer status; a handler may set it (e.g. 400 for a missing field). */
    public int status = 200;
    /** Answer content type; null means JSON in UTF-8. */
    public String contentType;

    private StubRequest(String method, String path, String body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    static StubRequest read(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            body = buf.toString(StandardCharsets.UTF_8);
        }
        StubRequest r = new StubRequest(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
        exchange.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        String type = r.headers.getOrDefault("content-type", "");
        String trimmed = body.trim();
        if (type.contains("json") || trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.params.put(k, String.valueOf(json.get(k)));
                }
            } catch (JSONException e) {
                // not a JSON object: keep it as the raw body only
            }
        } else if (!trimmed.isEmpty()) {
            parseForm(body, r.params);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or def when it was not sent. */
    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public String param(String name) {
        return param(name, "");
    }

    /** An integer parameter, or def when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter that holds a JSON object (appDetails, userDetails ...), or an empty object. */
    public JSONObject jsonParam(String name) {
        try {
            return new JSONObject(param(name));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params;
    }
}
