// Stand-in for MPAndroidChart's ViewPortHandler (library not served): type only.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
