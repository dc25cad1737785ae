/*
 * Draws divider lines between cells of a grid RecyclerView using the grid_divider drawable.
 * getItemOffsets reserves the divider's width on the right and its height below each item,
 * dropping the bottom gap for items in a partial last row and the right gap for items that end a
 * row, and onDraw paints a horizontal strip under and a vertical strip beside every attached
 * child. With a layout manager that is not a GridLayoutManager both helper checks fail and every
 * item gets both gaps.
 */
package com.dranevia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    protected Drawable divider;

    public GridDividerDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.grid_divider);
    }

    /**
     * Returns -1 when the layout manager is not a GridLayoutManager; both helpers test the manager
     * type first, so the -1 never reaches a modulo.
     */
    private int getSpanCount2(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            spanCount = gridManager.getSpanCount();
        }

        return spanCount;
    }

    /**
     *
     * @param view            - view shown on recyclerview
     * @param pos             - item position on view
     * @param spanCount       - count of grid span
     * @param childCount      - count of views
     */
    private boolean isEndOfRow(RecyclerView view, int pos, final int spanCount,
                                 final int childCount) {

        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        boolean isGridLayoutManager = layoutManager instanceof GridLayoutManager;
        // A position ends a row when the next position is a multiple of the span: with 3 spans,
        // positions 2, 5 and 8 qualify.
        if (isGridLayoutManager && (pos + 1) % spanCount == 0) {
            return true;
        }else {
            return false;
        }
    }

    private boolean isLastRow(RecyclerView view, int pos, final int spanCount,
                               int childCount) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        boolean isGridLayoutManager = layoutManager instanceof GridLayoutManager;

        if (isGridLayoutManager) {
            // Rounds the count down to whole rows: 7 items in 3 spans gives 6, so only position 6
            // counts as last row; with 6 items no position reaches 6, so none does.
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount) {
                // item is in last row
                return true;
            }
        }
        return false;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final android.view.ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The strip starts just below the child's bottom margin and runs past its right edge
            // by the divider's width, covering the corner where the vertical strip sits.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical strip starts right of the child's right margin and spans its full
            // height including top and bottom margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount2(parent);
        // Requires an attached adapter, since the total item count drives the last-row check.
        int childCount = parent.getAdapter().getItemCount();

        // The last-row test runs first, so a last-row item that also ends its row gets a right gap
        // and no bottom gap.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }else if (isEndOfRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }else{
            outRect.set(0, 0,divider.getIntrinsicWidth(),divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints before the item views, so the dividers sit behind the children.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }
}
