/*
 * Exposes a compile-time flag, fixed at false, through a shared singleton.
 */
package R;

public final class FeatureFlag {
    public static final boolean ENABLED = false;

    public static final FeatureFlag INSTANCE = new FeatureFlag();

    public boolean isEnabled() {
        return ENABLED;
    }
}
