package app.animation;

import androidx.annotation.Nullable;

public class ValueAnimation {
    private final KeyframeHelper helper = new KeyframeHelper();
    @Nullable
    protected Object value = null;
    @Nullable
    private com.airbnb.lottie.animation.keyframe.a_2 keyframe;

    public ValueAnimation() {
    }

    public ValueAnimation(Object value) {
        this.value = value;
    }

    /**
     * Loads the frame data into the one shared helper before passing it on. The base getValue
     * ignores the helper and returns the fixed value.
     */
    public final Object getValueAt(float frameIn, float frameOut, Object valueIn, Object valueOut, float speed, float duration, float frameRate) {
        return getValue(helper.update(frameIn, frameOut, valueIn, valueOut, speed, duration, frameRate));
    }

    public Object getValue(KeyframeHelper helper) {
        return value;
    }

    public final void setKeyframe(com.airbnb.lottie.animation.keyframe.a_2 keyframe) {
        this.keyframe = keyframe;
    }


}
