/*
 * Slides a view open or shut by changing its LinearLayout bottom margin on each frame. Type 0
 * moves the margin from minus the measured height up to 0. Any other type moves it from 0 down to
 * minus the height and then hides the view.
 */
package widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a row's hidden part open (type 0) or shut (type 1) by animating its bottom margin
 * between minus its height and 0.
 */
public class SlideAnimation extends Animation {
    private final View view;
    private final int type;
    private final int height;
    private final LinearLayout.LayoutParams params;

    public SlideAnimation(View view, int type) {
        this.view = view;
        this.type = type;
        // The height is read only once, so the view must already be measured when this is
        // constructed; a height of 0 gives no movement.
        this.height = view.getMeasuredHeight();
        this.params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (type == 0) {
            params.bottomMargin = -height;
        } else {
            params.bottomMargin = 0;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if (type == 0) {
                // With a height of 200 at time 0.25 this gives -200 + 50 = -150.
                params.bottomMargin = -height + (int) (height * interpolatedTime);
            } else {
                params.bottomMargin = -(int) (height * interpolatedTime);
            }
            view.requestLayout();
        } else {
            // The last frame sets the exact end margin, which the int cast in the branches above
            // can fall short of.
            if (type == 0) {
                params.bottomMargin = 0;
            } else {
                params.bottomMargin = -height;
                view.setVisibility(View.GONE);
            }
            view.requestLayout();
        }
    }
}
