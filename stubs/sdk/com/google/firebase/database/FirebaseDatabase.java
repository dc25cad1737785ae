// Stands in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served): one JSON tree read from database.json beside this file; "{base}" in its texts is the backend that serves its pictures (the OTC server the app's settings name).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.utils.UrlProvider;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    /** The tree file; the system property firebase.database.file names another one. */
    static final String TREE_FILE = "stubs/sdk/com/google/firebase/database/database.json";
    private static FirebaseDatabase instance;

    final JSONObject root;
    final List<DatabaseReference.Registration> registrations = new ArrayList<>();
    private boolean online = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            JSONObject tree;
            try {
                File f = new File(System.getProperty("firebase.database.file", TREE_FILE));
                tree = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                tree = new JSONObject();
            }
            instance = new FirebaseDatabase(tree);
        }
        return instance;
    }

    /** The OTC server as UrlProvider resolves it for the running app (FirebaseApp keeps the first app it was given), which the tree's "{base}/files/..." pictures come from. */
    static String base() {
        android.content.Context context = CalendarApp.getContext();
        return context == null ? new UrlProvider(null).getDefaultUrl() : new UrlProvider(context).resolveUrl("OTC");
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    public void setPersistenceCacheSizeBytes(long cacheSizeInBytes) {
    }

    public void goOnline() {
        online = true;
    }

    public void goOffline() {
        online = false;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    /** Delivers the current value of a path to a listener, later on the main thread as Firebase does. */
    void deliver(DatabaseReference.Registration r) {
        handler.post(() -> {
            if (registrations.contains(r)) {
                r.listener.onDataChange(new DataSnapshot(r.path, DatabaseReference.lookup(root, r.path)));
            }
        });
    }
}
