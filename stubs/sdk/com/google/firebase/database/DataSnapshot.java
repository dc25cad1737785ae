// Stands in for Firebase Realtime Database's DataSnapshot (firebase-database is not served).
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String path;
    private final Object node;

    DataSnapshot(String path, Object node) {
        this.path = path;
        this.node = node == JSONObject.NULL ? null : node;
    }

    public DataSnapshot child(String path) {
        String p = DatabaseReference.normalize(path);
        Object n = node instanceof JSONObject ? DatabaseReference.lookup((JSONObject) node, p) : null;
        return new DataSnapshot(this.path + "/" + p, n);
    }

    /** Strings, Longs, Doubles, Booleans, Maps and Lists, as Firebase answers. */
    public Object getValue() {
        return plain(node);
    }

    private static Object plain(Object n) {
        if (n instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) n).keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, plain(((JSONObject) n).opt(k)));
            }
            return map;
        }
        if (n instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) n).length(); i++) list.add(plain(((JSONArray) n).opt(i)));
            return list;
        }
        if (n instanceof Integer) return ((Integer) n).longValue();
        // Unlike Firebase, which returns stored strings unchanged, this stub replaces each
        // "{base}" with the backend address that FirebaseDatabase.base() resolves.
        if (n instanceof String) return ((String) n).replace("{base}", FirebaseDatabase.base());
        return n == JSONObject.NULL ? null : n;
    }
}
