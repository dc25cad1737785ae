/*
 * Runnable posted by the fragment's loadMore: announces the trailing placeholder row, then
 * requests the next page.
 */
package com.dranevia.tamilcalendar.general;

class LoadMoreTask implements Runnable {
    final GeneralListFragment fragment;

    LoadMoreTask(GeneralListFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.getAdapter().notifyItemInserted(
                fragment.getItems().size() - 1);

        fragment.fetchList();

    }
}
