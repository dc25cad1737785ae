package app.image.target;

import app.image.options.ScaleType;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageAware {

    boolean acceptsBitmap(Bitmap bitmap);
    boolean acceptsDrawable(Drawable drawable);

    int getWidth();
    int getHeight();
    ScaleType getScaleType();
    /**
     * May return null; NonViewAware has no view to wrap.
     */
    View getWrappedView();

    boolean isCollected();
    int getId();

}
