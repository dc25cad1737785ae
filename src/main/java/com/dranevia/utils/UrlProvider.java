/*
 * resolveUrl matches the key case-insensitively against a fixed set of names and reads the
 * matching preference entry. When that entry is absent, it falls back to a hard-coded URL, and
 * unknown keys get the general default directly. getUrlForKey only delegates to resolveUrl, and
 * getBaseUrl only delegates to getDefaultUrl.
 */
package com.dranevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

// Resolves configurable base URLs stored in the default preferences, with fixed fallbacks.
public class UrlProvider {
    Context context;

    /**
     * Reassigned on every resolveUrl call, so it holds no state of its own between lookups.
     */
    SharedPreferences prefs;

    public UrlProvider(Context context) {
        this.context = context;
    }

    public String resolveUrl(String key) {
        // Preferences are fetched anew on each call, so a value stored after construction is
        // picked up. A null key throws at equalsIgnoreCase.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The short keys OTC, IOT, RASI, REG and OMM map to "URL_"-prefixed preference names,
        // while the rest are used as given. The first six fall back to getDefaultUrl(), and the
        // last three have their own fallback hosts. For example, "rasi" with nothing stored
        // returns the general default.
        if (key.equalsIgnoreCase("OTC"))
            return prefs.getString("URL_OTC", getDefaultUrl());
        else if (key.equalsIgnoreCase("IOT"))
            return prefs.getString("URL_IOT", getDefaultUrl());
        else if (key.equalsIgnoreCase("RASI"))
            return prefs.getString("URL_RASI", getDefaultUrl());
        else if (key.equalsIgnoreCase("REG"))
            return prefs.getString("URL_REG", getDefaultUrl());
        else if (key.equalsIgnoreCase("OMM"))
            return prefs.getString("URL_OMM", getDefaultUrl());
        else if (key.equalsIgnoreCase("URL_SHOP"))
            return prefs.getString("URL_SHOP", getDefaultUrl());
        else if (key.equalsIgnoreCase("URL_PRIME"))
            return prefs.getString("URL_PRIME", "https://prime.app-portal.example");
        else if (key.equalsIgnoreCase("NOTIFICATION_LIST"))
            return prefs.getString("NOTIFICATION_LIST", "https://app-portal.example");
        else if (key.equalsIgnoreCase("URL_VIRTUAL_POOJA"))
            return prefs.getString("URL_VIRTUAL_POOJA", "https://virtualpooja.app-portal.example");
        else
            return getDefaultUrl();
    }

    public String getUrlForKey(String key) {
        return resolveUrl(key);
    }

    public String getDefaultUrl() {
        return "https://www.app-portal.example";
    }

    public String getBaseUrl() {
        return getDefaultUrl();
    }

}
