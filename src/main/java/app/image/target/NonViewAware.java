/*
 * Image target with no view behind it: the size and scale type fixed at construction decide how
 * the image is decoded, any bitmap or drawable is accepted, and the target is never reported as
 * collected.
 */
package app.image.target;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

public class NonViewAware implements ImageAware{

    protected final String imageUri;
    protected final ImageSize imageSize;
    protected final ViewScaleType scaleType;

    public NonViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
        // Both are rejected when null because the size and scale getters read them without any
        // check.
        if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

        this.imageUri = imageUri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public boolean acceptsBitmap(Bitmap bitmap) {
        return true;
    }

    @Override
    public View getWrappedView() {
        // No view exists, so callers get null here.
        return null;
    }


    @Override
    public boolean acceptsDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public int getId() {
        // Targets with the same non-empty URI share an id, while a null or empty URI falls back to
        // this instance's identity hash.
        return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
    }

    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }
}
