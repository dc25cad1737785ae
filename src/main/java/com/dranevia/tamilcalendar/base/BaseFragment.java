package com.dranevia.tamilcalendar.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ScrollTabHolder;

/**
 * A page of a ParallaxActivity: its list sits under the shared header. The page reports how far
 * its list has scrolled so the header follows it, lines its list up with the header when it is
 * selected (scrollBy), and asks for the next page (loadDataIfNeeded) when the user scrolls to its
 * last row.
 */
public abstract class BaseFragment extends Fragment implements ScrollTabHolder {

    protected RecyclerView recyclerView;
    /** This page's position in the pager; set by the subclass from its "pos" argument. */
    protected int position;

    protected abstract void scrollBy(int dy);

    public abstract void loadDataIfNeeded();

    @Override
    public void adjustScroll(int offset) {
        scrollBy(offset);
    }

    /** The row count at which the next page was last asked for, so one end of the list asks once. */
    private int requestedAtCount = -1;

    /**
     * Call once the list has its layout manager and adapter.
     */
    protected void applyLayoutManager(final LinearLayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
                if (getActivity() instanceof ParallaxActivity) {
                    ((ParallaxActivity) getActivity()).onPageScrolled(list.computeVerticalScrollOffset(), position);
                }
                int count = layoutManager.getItemCount();
                if (dy > 0 && count != requestedAtCount && layoutManager.findLastVisibleItemPosition() >= count - 1) {
                    requestedAtCount = count;
                    loadDataIfNeeded();
                }
            }
        });
    }
}
