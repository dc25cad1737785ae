/*
 * Callbacks that tool fragments use to make their host open a tool, the zone picker or the EMI
 * chart.
 */
package com.dranevia.tools;

import java.util.ArrayList;

public interface ToolsNavigator {
    void onToolSelected(ToolItem item);
    void openZoneSelector();
    void openEmiChart(ArrayList list);
}
