/*
 * Second half of a list page load, posted to the activity's handler by loadMore after it appends a
 * null placeholder row. When run, it tells the adapter that the last row was inserted and then
 * starts the next page request.
 */
package com.dranevia.tamilcalendar.specialnotification;

class LoadMoreRunnable implements Runnable {

    private final SpecialNotification activity;

    LoadMoreRunnable(SpecialNotification activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SpecialNotificationAdapter adapter =
                SpecialNotification.getAdapter(activity);
        java.util.ArrayList items = SpecialNotification.getItems(activity);
        adapter.notifyItemInserted(items.size() - 1);
        SpecialNotification.triggerFetch(activity);
    }
}
