/*
 * Callback the hosting context implements to receive tapped section codes.
 */
package app.dashboard;

import android.view.View;

public interface DashboardItemListener {
    void DashboardItemClick(View view,String section);
}
