/*
 * Each method turns the URL string into a trimmed URI and starts a request through the manager
 * returned for the application context. The boolean chooses between a static request with
 * animation off and an animated GIF request. The placeholder variant also sets a drawable resource
 * to show until the image arrives. A null context skips the request, and any exception while
 * building or starting it is printed instead of thrown.
 */
package com.dranevia.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

// Glide wrappers for loading static and animated images into ImageViews.
// Skips loading when context is null.
public abstract class ImageLoaderUtils {

    public static void loadImage(Context context, String imageURL, ImageView imgView, boolean enableGifView) {
        if (context != null) {
            try {
                if (!enableGifView) {
                    // A null imageURL throws NullPointerException at trim(), and the catch below
                    // prints it.
                    GlideHolder.getRequestManagerForContext(context.getApplicationContext()).loadUri(Uri.parse(imageURL.trim())).dontAnimate().into(imgView);
                } else {
                    GlideHolder.getRequestManagerForContext(context.getApplicationContext()).asGif().load(Uri.parse(imageURL.trim())).into(imgView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void loadImageWithPlaceholder(Context context, String imageURL, ImageView imgView, int placeholder, boolean enableGifView) {
        if (context != null) {
            try {
                if (!enableGifView) {
                    // placeholder is a resource id. It is set before dontAnimate() on the static
                    // path and after asGif().load() on the GIF path.
                    GlideHolder.getRequestManagerForContext(context.getApplicationContext()).loadUri(Uri.parse(imageURL.trim())).placeholder(placeholder).dontAnimate().into(imgView);
                } else {
                    GlideHolder.getRequestManagerForContext(context.getApplicationContext()).asGif().load(Uri.parse(imageURL.trim())).placeholder(placeholder).into(imgView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
