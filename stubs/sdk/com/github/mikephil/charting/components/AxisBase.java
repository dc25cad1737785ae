// Stand-in for MPAndroidChart's AxisBase (library not served): type only.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
}
