// Stand-in for ProgressPieView (com.filippudak.ProgressPieView, not served): keeps the progress, draws nothing.
package com.filippudak.ProgressPieView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressPieView extends View {
    private int progress;

    public ProgressPieView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setProgress(int progress) { this.progress = progress; invalidate(); }
    public int getProgress() { return progress; }
}
