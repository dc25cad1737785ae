/*
 * Declares a cache key and a bitmap transform that Kotlin callers invoke as a suspend function.
 */
package image;

import android.graphics.Bitmap;

import coil.size.Size;

import kotlin.coroutines.Continuation;

public interface Transformation {
    String getCacheKey();

    Object transform(Bitmap bitmap, Size size, Continuation<? super Bitmap> continuation);
}
