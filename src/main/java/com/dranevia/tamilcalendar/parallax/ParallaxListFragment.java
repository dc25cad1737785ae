package com.dranevia.tamilcalendar.parallax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

/**
 * A tab page of a ParallaxActivity: a list that starts below the header and scrolls under it. The
 * page reports its scroll to the activity, which moves the header, and is lined up with the header
 * when it is selected. The "pos" argument is the page's position in the pager.
 */
public abstract class ParallaxListFragment extends Fragment implements ScrollTabHolder {
    protected int pagePosition;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    protected abstract RecyclerView.Adapter<?> createAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pagePosition = getArguments().getInt("pos");
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.header_height), 0, 0);
        recyclerView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(createAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (getActivity() instanceof ParallaxActivity) {
                    ((ParallaxActivity) getActivity()).onPageScrolled(view.computeVerticalScrollOffset(), pagePosition);
                }
            }
        });
        return rootView;
    }

    @Override
    public void adjustScroll(int offset) {
        if (layoutManager == null || recyclerView.computeVerticalScrollOffset() == offset) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(0, -offset);
    }
}
