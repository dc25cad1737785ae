/*
 * Places child views left to right and starts a new row when the next child would pass the right
 * padding. onMeasure and onLayout run the same wrapping steps with the same spacing, so the
 * positions chosen in onLayout fit within the height reported by onMeasure. The gaps come from
 * dimension resources read once in the constructor.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    /**
     * Gap added after every laid-out child, including the last one in a row, before the next wrap
     * test.
     */
    private int horizontalSpacing;

    private int verticalSpacing;

    /**
     * Two-argument constructor used when the view is inflated from XML; it passes 0 as the default
     * style.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadSpacing();
    }

    private void loadSpacing() {
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.horizontalSpacing);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.verticalSpacing);
    }

    /**
     * Uses the sizes computed by onMeasure and takes the available width from the given bounds as
     * r - l. Children marked GONE take neither space nor spacing.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = this.getPaddingLeft(), y = this.getPaddingTop(), rowHeight = 0, width = r - l;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Row height is raised after the wrap test, so a wrapping child's height counts
                // toward the row it starts.
                if (childWidth + paddingLeft + getPaddingRight() > width) {
                    paddingLeft = getPaddingLeft();
                    // The last child wraps without the vertical spacing. Example: a wrap in mid-list
                    // after a 60px row grows y by 60 + verticalSpacing.
                    if (count != i + 1) {
                        y += verticalSpacing + rowHeight;
                    } else {
                        y += rowHeight;
                    }
                    rowHeight = 0;
                }
                rowHeight = Math.max(childHeight, rowHeight);
                child.layout(paddingLeft, y, paddingLeft + childWidth, y + childHeight);
                // From this point paddingLeft holds the next child's x position, not the left
                // padding.
                paddingLeft += childWidth + horizontalSpacing;
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = this.getPaddingLeft();
        int y = this.getPaddingTop();
        int rowHeight = 0;
        // With no width limit the layout assumes 100 px, so rows wrap against that value.
        int width = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? 100 : View.MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Each child is measured against the parent's own specs with no space marked as
                // used, following its layout params.
                child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, params.width), ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, params.height));
                int childWidth = child.getMeasuredWidth();
                if (childWidth + paddingLeft + this.getPaddingRight() > width) {
                    paddingLeft = this.getPaddingLeft();
                    if (count != i + 1) {
                        y += verticalSpacing + rowHeight;
                    } else {
                        y += rowHeight;
                    }
                    rowHeight = 0;
                }
                rowHeight = Math.max(child.getMeasuredHeight(), rowHeight);
                paddingLeft += childWidth + horizontalSpacing;
            }
        }
        // Rows are added to y only when a wrap happens, so the last row's height is added here.
        // Example: rows of 40 and 30 px with zero padding give 40 + verticalSpacing + 30.
        y += rowHeight;
        y += this.getPaddingBottom();
        // The width is always the spec width or 100, whatever the children need; the height is
        // clamped to the parent's constraint by resolveSize.
        this.setMeasuredDimension(width, View.resolveSize(y, heightMeasureSpec));
    }
}
