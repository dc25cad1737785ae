package com.dranevia.showcase;

import android.content.Context;
import android.view.View;

/**
 * Collects a showcase hint's settings and builds the ShowCaseCircleView that points at the target:
 * the text, its horizontal side ("left", "right", "center", "center_swipe") and vertical place
 * ("TOP", "BOTTOM"), how the message sits (Gravity), which touch dismisses it (DismissType), how
 * large the circle is (the divisor of the target's diagonal) and who hears the dismissal.
 */
public class ShowCaseBuilder {
    private final Context context;
    private View targetView;
    private String contentText;
    private String viewAlignType;
    private String viewPosition;
    private ShowCaseCircleView.Gravity gravity;
    private ShowCaseCircleView.DismissType dismissType;
    private ShowCaseCircleView.DismissListener dismissListener;
    private int circleReduceSize = 2;
    private ShowCaseCircleView view;

    public ShowCaseBuilder(Context context) {
        this.context = context;
    }

    public ShowCaseBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public ShowCaseBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public ShowCaseBuilder setViewAlignType(String viewAlignType) {
        this.viewAlignType = viewAlignType;
        return this;
    }

    public ShowCaseBuilder setViewPosition(String viewPosition) {
        this.viewPosition = viewPosition;
        return this;
    }

    public ShowCaseBuilder setGravity(ShowCaseCircleView.Gravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public ShowCaseBuilder setDismissType(ShowCaseCircleView.DismissType dismissType) {
        this.dismissType = dismissType;
        return this;
    }

    public ShowCaseBuilder setCircleReduceSize(int circleReduceSize) {
        this.circleReduceSize = circleReduceSize;
        return this;
    }

    public ShowCaseBuilder setDismissListener(ShowCaseCircleView.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /** A new view each call, with the settings given so far; the context must be an Activity to show it. */
    public ShowCaseCircleView build() {
        view = new ShowCaseCircleView(context, targetView);
        view.setGravity(gravity);
        view.setDismisstypes(dismissType);
        view.setCircleReduseSize(circleReduceSize);
        view.setViewAlignType(viewAlignType == null ? "" : viewAlignType);
        view.setViewPosition(viewPosition == null ? "" : viewPosition);
        if (contentText != null) view.setContentText(contentText);
        view.setCircleReduseSize(dismissListener);
        return view;
    }

    /** Releases the last built view and forgets the target and listener. */
    public void clear() {
        if (view != null) {
            view.recycle();
            view = null;
        }
        targetView = null;
        dismissListener = null;
    }
}
