/*
 * Adapts an ImageView as an image-loading target on top of the library's ViewAware, which holds
 * the view by reference. This subclass adds the ImageView-specific parts: the scale type from the
 * view, writing images into it, and a fallback to the view's maximum dimensions. Each method reads
 * viewRef afresh and copes with the view being gone.
 */
package app.image.target;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class ImageViewAware extends ViewAware {

    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }

    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    @Override
    public ViewScaleType getScaleType() {
        // viewRef may no longer hold the view, in which case the base class's scale type is used.
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // An animated drawable does not play until start is called, so it is started right after
        // being set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // A non-positive size from the base class means no usable size was found, so the view's
        // configured maximum height is used instead, provided the view is still held.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = imageView.getMaxHeight();
            }
        }
        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                width = imageView.getMaxWidth();
            }
        }
        return width;
    }

    @Override
    public ImageView getWrappedView() {
        // Both constructors accept only an ImageView, so the cast matches what was wrapped.
        return (ImageView) super.getWrappedView();
    }
}
