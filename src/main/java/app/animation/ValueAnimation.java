/*
 * Supplies a value for an animated property: getValueAt packs frame and value data into one reused
 * LottieFrameInfo and hands it to getValue, which here ignores it and returns the stored value.
 * Subclasses can override getValue to compute a result from the frame data.
 */
package app.animation;

import androidx.annotation.Nullable;

import com.airbnb.lottie.value.LottieFrameInfo;

public class ValueAnimation {
    private final LottieFrameInfo helper = new LottieFrameInfo();
    @Nullable
    protected Object value = null;
    @Nullable
    private com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation keyframe;

    public ValueAnimation() {
    }

    public ValueAnimation(Object value) {
        this.value = value;
    }

    public final Object getValueAt(float frameIn, float frameOut, Object valueIn, Object valueOut, float speed, float duration, float frameRate) {
        return getValue(helper.set(frameIn, frameOut, valueIn, valueOut, speed, duration, frameRate));
    }

    public Object getValue(LottieFrameInfo helper) {
        return value;
    }

    public final void setKeyframe(com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation keyframe) {
        this.keyframe = keyframe;
    }


}
