/*
 * Holds one animated segment: a start and end value, the frame range it covers and optional
 * easing, either one interpolator or separate x and y ones. Frames are turned into fractions of
 * the composition's duration on first use and cached, and containsProgress uses those fractions to
 * decide whether a progress point falls in this segment. Numeric values are unboxed on first read
 * and kept in typed fields. A keyframe built without a composition acts as a static value spanning
 * the full 0 to 1 progress range.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe {
    private final LottieComposition composition;
    @Nullable
    public final Object startValue;
    @Nullable
    public Object endValue;

    // Sentinel values mark cached values that have not been read yet.
    private float startValueFloat = -3987645.8f;
    private float endValueFloat = -3987645.8f;
    private int startValueInt = 784923401;
    private int endValueInt = 784923401;

    public final float startFrame;
    public Float endFrame;
    /**
     * Float.MIN_VALUE here means not yet computed; the first getter call replaces it.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    @Nullable
    public final Interpolator interpolator;

    @Nullable
    public final Interpolator xInterpolator;
    @Nullable
    public final Interpolator yInterpolator;

    @Nullable
    public PointF startControlPoint;
    @Nullable
    public PointF endControlPoint;


    /**
     * Builds a static keyframe whose end equals its start; with no composition its progress range
     * is 0 to 1 and it has no easing.
     */
    public Keyframe(Object startValue) {
        composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        interpolator = null;
        xInterpolator = null;
        yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }
    /**
     * Called only by copyWith; it has no composition or easing, but start and end may differ.
     */
    private Keyframe(Object startValue, Object endValue) {
        composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        interpolator = null;
        xInterpolator = null;
        yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }
    public Keyframe(LottieComposition composition, @Nullable Object startValue, @Nullable Object endValue, Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, @Nullable Object startValue, @Nullable Object endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition composition, @Nullable Object startValue, @Nullable Object endValue, @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Half-open test: a progress equal to the end belongs to the next keyframe. Without a
     * composition this is 0 <= progress < 1.
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        // Example: composition start frame 10, duration 100 frames, startFrame 35 gives (35 - 10)
        // / 100 = 0.25.
        if (startProgress == Float.MIN_VALUE) {
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            // A null endFrame means the segment runs to the end of the composition.
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                // Continuing the example, endFrame 85 adds (85 - 35) / 100 = 0.5, so end progress
                // is 0.75.
                float progressEnd = getStartProgress() +
                        ((endFrame - startFrame) / composition.getDurationFrames());
                endProgress = progressEnd;
            }
        }
        return endProgress;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3987645.8f) {
            // Unboxing cast: startValue must be a Float, and a null or any other type throws on
            // this first read.
            startValueFloat = (float) startValue;
        }
        return startValueFloat;
    }

    public float getEndValueFloat() {
        if (endValueFloat == -3987645.8f) {
            endValueFloat = (float) endValue;
        }
        return endValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            // startValue must be an Integer here; the cast throws for null or any other type.
            startValueInt = (int) startValue;
        }
        return startValueInt;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            endValueInt = (int) endValue;
        }
        return endValueInt;
    }

    public boolean hasNoInterpolator() {
        // True only when all three easing fields are null, as in keyframes built by the two
        // composition-free constructors.
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    public Keyframe copyWith(Object startValue, Object endValue) {
        // The copy keeps none of this keyframe's frames, interpolators or composition, so it
        // reports progress 0 to 1.
        return new Keyframe(startValue, endValue);
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + startValue + ", endValue=" + endValue +
                ", startFrame=" + startFrame + ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
