/*
 * Serves a fixed set of CSS and JavaScript files from the app's raw resources as WebView resource
 * responses. interceptRequest picks an internal file name by a substring of the URL.
 * loadCssResource or loadJsResource turns that name into a raw resource stream, and cssResponse or
 * jsResponse wraps the stream with its MIME type and UTF-8. Any URL without a bundled match yields
 * null.
 */
package com.dranevia.utils;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.dranevia.tamilcalendar.R;

import java.io.InputStream;

public class OfflineWebResources {
    /**
     * Used only to open raw resources, and held for the life of this object.
     */
    private Context context;

    public OfflineWebResources(Context context) {
        this.context = context;
    }

    /**
     * These names must match the ones interceptRequest passes; an unknown name returns null. Each
     * call opens a new stream that is handed to the response and not closed here.
     */
    private WebResourceResponse loadCssResource(String name) {
        WebResourceResponse response = null;
        if (name.equalsIgnoreCase("bootstrap_min.css")) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.bootstrap_min);
            response = cssResponse(inputStream);
        } else if (name.equalsIgnoreCase("swiper_min.css")) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.swiper_min);
            response = cssResponse(inputStream);
        } else if (name.equalsIgnoreCase("main.css")) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.main);
            response = cssResponse(inputStream);
        }
        return response;
    }

    /**
     * Same contract as loadCssResource, for the four script names interceptRequest can pass.
     */
    private WebResourceResponse loadJsResource(String name) {
        WebResourceResponse response = null;
        if (name.equalsIgnoreCase("bootstrap_min.js")) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.bootstrap_min_js);
            response = jsResponse(inputStream);
        } else if (name.equalsIgnoreCase("jquery_min.js")) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.jquery_min);
            response = jsResponse(inputStream);
        } else if (name.equalsIgnoreCase("lazyload_min.js")) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.lazyload_min);
            response = jsResponse(inputStream);
        } else if (name.equalsIgnoreCase("slider.js")) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.slider);
            response = jsResponse(inputStream);
        }

        return response;
    }

    private WebResourceResponse cssResponse(InputStream inputStream) {
        return new WebResourceResponse("text/css", "UTF-8", inputStream);
    }

    private WebResourceResponse jsResponse(InputStream inputStream) {
        return new WebResourceResponse("text/javascript", "UTF-8", inputStream);
    }

    /**
     * Matching is by plain substring, so query strings are ignored; for example,
     * /css/swiper.min.css?v=3 serves swiper_min. The ".css" test runs first, so a URL holding both
     * extensions is treated as CSS. A ".json" URL enters the script branch but matches no file.
     */
    public WebResourceResponse interceptRequest(String url) {
        WebResourceResponse response = null;
        if (url.contains(".css")) {
            if (url.contains("bootstrap.min.css")) {
                response = loadCssResource("bootstrap_min.css");
            }else if (url.contains("swiper.min.css")) {
                response = loadCssResource("swiper_min.css");
            }else if (url.contains("main.css")) {
                response = loadCssResource("main.css");
            }
        } else if (url.contains(".js")) {
            if (url.contains("bootstrap.min.js")) {
                response = loadJsResource("bootstrap_min.js");
            } else if (url.contains("jquery.min.js")) {
                response = loadJsResource("jquery_min.js");
            } else if (url.contains("jquery.lazyload.min.js")) {
                response = loadJsResource("lazyload_min.js");
            } else if (url.contains("slider.js")) {
                response = loadJsResource("slider.js");
            }
        }

        return response;
    }
}
