/*
 * Caches typefaces loaded from app assets in one static map, keyed by asset path.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class TypefaceCache {
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String path, Context context) {
        Typeface cachedFont = typefaceCache.get(path);
        if (cachedFont == null) {
            try {
                cachedFont = Typeface.createFromAsset(context.getAssets(), path);
            }
            catch (Exception e){
                 // A failed load is not cached, so the next call with the same path tries again.
                 return null;
            }
            typefaceCache.put(path, cachedFont);
        }
        return cachedFont;
    }
}
