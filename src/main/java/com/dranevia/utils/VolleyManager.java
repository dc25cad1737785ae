/*
 * Holds one shared Volley request queue and image loader, created on the first getInstance call
 * and reused afterwards. Requests added through it carry a tag, so they can later be cancelled
 * together by tag. The queue is built lazily from the application context.
 */
package com.dranevia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

    private static VolleyManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    public static final String TAG = "w1";

    private VolleyManager(final Context context) {
        // Must be set before getRequestQueue runs, because building the queue reads it.
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Holds at most 20 bitmaps, since LruCache counts each entry as size 1 unless sizeOf
            // is overridden.
            private final LruCache cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return (Bitmap) cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyManager getInstance(Context context) {
        // Synchronized so two threads cannot both see null and build separate instances. The
        // context passed on later calls is ignored.
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public void addRequest(Request<?> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }


    public void addRequestWithTag(Request<?> req, String TAG) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(TAG) ? VolleyManager.TAG : TAG);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
