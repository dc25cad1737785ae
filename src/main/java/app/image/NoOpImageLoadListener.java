/*
 * Implements every image-load callback with an empty body, so callers can pass it where a listener
 * is required but no reaction to start, completion, failure or cancellation is wanted.
 */
package app.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class NoOpImageLoadListener implements ImageLoadListener {

    @Override
    public void onLoadFailed(String imageUri, View view, FailReason failReason) {
        // Don't do anything
    }

    @Override
    public void onLoadStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
        // Don't do anything
    }

    @Override
    public void onLoadCancelled(String imageUri, View view) {
    }

}
