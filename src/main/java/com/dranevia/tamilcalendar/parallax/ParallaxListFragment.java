package com.dranevia.tamilcalendar.parallax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.base.BaseFragment;

/**
 * A one-page tab of a ParallaxActivity: a list that starts below the header and scrolls under it.
 * The "pos" argument is the page's position in the pager.
 */
public abstract class ParallaxListFragment extends BaseFragment {
    private LinearLayoutManager layoutManager;

    protected abstract RecyclerView.Adapter<?> createAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt("pos");
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.header_height), 0, 0);
        recyclerView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(createAdapter());
        applyLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    protected void scrollBy(int offset) {
        if (layoutManager == null || recyclerView.computeVerticalScrollOffset() == offset) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(0, -offset);
    }

    /** The whole list comes with the screen's one load. */
    @Override
    public void loadDataIfNeeded() {
    }
}
