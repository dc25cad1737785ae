/*
 * Draws and updates a row of page indicator dots. The caller sets the page count and then calls
 * show, which rebuilds the dots, subscribes to the ViewPager and highlights its current page;
 * clear unsubscribes and removes the dots.
 */
package model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * The page dots under a ViewPager: one dot (the given drawable) per page in the container, the
 * current page's dot fully opaque and the others faded.
 */
public class TextResource implements ViewPager.OnPageChangeListener {
    private final Context context;
    private final LinearLayout container;
    private final ViewPager viewPager;
    private final int dotRes;
    private int count;

    public TextResource(Context context, LinearLayout container, ViewPager viewPager, int dotRes) {
        this.context = context;
        this.container = container;
        this.viewPager = viewPager;
        this.dotRes = dotRes;
    }

    /**
     * Must be called before show, which reads count; with 0, show adds no dots.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void show() {
        container.removeAllViews();
        // 8 dp converted to pixels: at density 2.0 each dot is 16 px square, with 8 px of margin
        // on either side.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(dotRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            container.addView(dot, lp);
        }
        viewPager.addOnPageChangeListener(this);
        // Highlights the current page at once instead of waiting for the first page change.
        onPageSelected(viewPager.getCurrentItem());
    }

    public void clear() {
        viewPager.removeOnPageChangeListener(this);
        container.removeAllViews();
    }

    @Override
    public void onPageSelected(int position) {
        // A position outside the dot range leaves every dot faded.
        for (int i = 0; i < container.getChildCount(); i++) {
            View dot = container.getChildAt(i);
            dot.setAlpha(i == position ? 1f : 0.4f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
