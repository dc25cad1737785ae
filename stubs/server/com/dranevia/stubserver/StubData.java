// Stands in for the backend's database: the small JSON files in stubs/server/data, loaded once and kept in memory so posted items are returned later.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Data files by name (path under stubs/server/data without ".json"), with paging and filtering helpers. */
public final class StubData {
    private static final Map<String, Object> loaded = new HashMap<>();

    private StubData() {
    }

    /** The data folder: stubs/server/data under the project dir (the test JVM's working dir), or -Dstub.data. */
    public static File dir() {
        String custom = System.getProperty("stub.data");
        if (custom != null) return new File(custom);
        return new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    private static synchronized Object load(String name) {
        return loaded.computeIfAbsent(name, n -> {
            File f = new File(dir(), n + ".json");
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
                return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stub data " + f + ": " + e.getMessage(), e);
            }
        });
    }

    /** The live (mutable) object of a data file; changes stay until {@link #reset()}. */
    public static JSONObject object(String name) {
        return (JSONObject) load(name);
    }

    /** The live (mutable) array of a data file; changes stay until {@link #reset()}. */
    public static JSONArray array(String name) {
        return (JSONArray) load(name);
    }

    /** A fresh copy of a data file's object, for answers that are changed per request. */
    public static JSONObject copy(String name) throws JSONException {
        return new JSONObject(object(name).toString());
    }

    /** Forgets what was posted: the next read loads the files again. */
    public static synchronized void reset() {
        loaded.clear();
    }

    /** items[offset, offset+limit) as a new array; limit <= 0 means all from offset. */
    public static JSONArray page(JSONArray items, int offset, int limit) throws JSONException {
        JSONArray out = new JSONArray();
        if (offset < 0) offset = 0;
        int end = limit <= 0 ? items.length() : Math.min(items.length(), offset + limit);
        for (int i = offset; i < end; i++) out.put(items.get(i));
        return out;
    }

    /** Page number (1-based) of size limit. */
    public static JSONArray pageNo(JSONArray items, int page, int limit) throws JSONException {
        return page(items, (Math.max(page, 1) - 1) * limit, limit);
    }

    /** Items whose field equals value (as text, ignoring case); an empty value keeps all. */
    public static JSONArray where(JSONArray items, String field, String value) throws JSONException {
        if (value == null || value.isEmpty()) return items;
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.optString(field).equalsIgnoreCase(value)) out.put(o);
        }
        return out;
    }

    /** Items where any of the fields contains the words (ignoring case); empty words keep all. */
    public static JSONArray search(JSONArray items, String words, String... fields) throws JSONException {
        if (words == null || words.trim().isEmpty()) return items;
        String w = words.trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            for (String f : fields) {
                if (o.optString(f).toLowerCase(Locale.ROOT).contains(w)) {
                    out.put(o);
                    break;
                }
            }
        }
        return out;
    }

    /** The largest integer value of field in items, plus one (a new id). */
    public static int nextId(JSONArray items, String field) throws JSONException {
        int max = 0;
        for (int i = 0; i < items.length(); i++) max = Math.max(max, items.getJSONObject(i).optInt(field));
        return max + 1;
    }
}
