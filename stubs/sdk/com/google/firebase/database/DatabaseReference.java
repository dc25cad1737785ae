// Stands in for Firebase Realtime Database's DatabaseReference (firebase-database is not served).
package com.google.firebase.database;

import org.json.JSONObject;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    static String normalize(String path) {
        StringBuilder b = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                if (b.length() > 0) b.append('/');
                b.append(part);
            }
        }
        return b.toString();
    }

    static Object lookup(JSONObject root, String path) {
        Object node = root;
        if (path.isEmpty()) return node;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) return null;
            node = ((JSONObject) node).opt(part);
        }
        return node;
    }

    public DatabaseReference child(String pathString) {
        // This stub only drops empty segments; Firebase also rejects paths containing '.', '#',
        // '$', '[' or ']' with a DatabaseException.
        String p = normalize(pathString);
        return new DatabaseReference(db, path.isEmpty() ? p : path + "/" + p);
    }

    public DatabaseReference getRef() {
        return this;
    }

    /**
     * The tree is read-only to the app (as the database's rules keep it): a delete is refused and
     * the node stays, so listeners keep the server's value.
     */
    public void removeValue() {
    }

    /**
     * The tree never changes here, so the listener hears one delivery and no later updates.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration r = new Registration(path, listener);
        db.registrations.add(r);
        db.deliver(r);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
