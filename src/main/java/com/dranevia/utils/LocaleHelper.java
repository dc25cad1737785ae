package com.dranevia.utils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app's display language (the ENGLISH_VIEW preference: English, else Tamil) to a
 * screen's configuration before its layout is inflated.
 */
public class LocaleHelper {
    private final Context context;

    public LocaleHelper(Context context) {
        this.context = context;
    }

    public void applyLocale(Configuration configuration) {
        boolean english = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ENGLISH_VIEW", false);
        Locale locale = english ? Locale.ENGLISH : new Locale("ta");
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration,
                context.getResources().getDisplayMetrics());
    }
}
