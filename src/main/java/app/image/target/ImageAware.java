/*
 * Describes where a loaded image goes: the target reports the size and scale type to decode for,
 * whether it still exists, an identifying id, and whether it takes a given bitmap or drawable.
 */
package app.image.target;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageAware {

    boolean acceptsBitmap(Bitmap bitmap);
    boolean acceptsDrawable(Drawable drawable);

    int getWidth();
    int getHeight();
    ViewScaleType getScaleType();
    View getWrappedView();

    boolean isCollected();
    int getId();

}
