/*
 * Keeps one process-wide FirebaseDatabase and switches it online or offline by a mode string. Only
 * "ONLINE" (any case) creates it, with disk persistence and a 1 MB cache, and returns it. Every
 * other mode takes it offline if it exists and returns null.
 */
package com.dranevia.utils;

import com.google.firebase.database.FirebaseDatabase;

public abstract class FirebaseConnection {
    private static FirebaseDatabase database;

    /**
     * Sets firebase database connection mode
     */
    public static FirebaseDatabase setConnectionMode(String mode) {
        if (mode.equalsIgnoreCase("ONLINE")) {
            if (database == null) {
                database = FirebaseDatabase.getInstance();
                database.setPersistenceEnabled(true);
                //set 1 MB cache
                database.setPersistenceCacheSizeBytes(1048576);
            }
            database.goOnline();
            return database;
        } else {
            if (database != null) {
                database.goOffline();
            }
        }
        return null;
    }
}
