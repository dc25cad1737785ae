// Stand-in for MPAndroidChart's Legend (library not served).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }
}
