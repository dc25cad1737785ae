/*
 * A ListView that asks its listener for more rows when the user scrolls to the end, and shows a
 * footer view while loading. onScroll triggers once per load by setting loading. The owner must
 * call onLoadFinished to hide the footer, refresh the adapter and allow the next trigger.
 * setLoadingView and setListener must both be called before scrolling, since onScroll uses
 * footerView and loadMoreListener.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

public class MessageEndlessListView extends ListView implements AbsListView.OnScrollListener {

    private View footerView;
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;
    private MessageTextAdapter endlessAdapter;

    public MessageEndlessListView(Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public ArrayList onLoadFinished(ArrayList loaded) {
        removeFooterView(footerView);
        endlessAdapter.notifyDataSetChanged();
        loading = false;
        return loaded;
    }

    public void removeLoadingFooter() {
        // Hides the footer but leaves loading true, so no further load is requested until
        // onLoadFinished runs.
        removeFooterView(footerView);
    }

    @Override
    public void onScroll(AbsListView absListView,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        if (getAdapter() == null || getAdapter().getCount() == 0)
            return;

        // Fires when the last row is visible. The loading flag blocks repeat calls while the
        // footer is shown.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && !loading) {
            addFooterView(footerView, null, false);
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView,
                                     int scrollStateOld) {

    }

    public void setAdapter(MessageTextAdapter msgTxtAdapter) {
        super.setAdapter(msgTxtAdapter);
        endlessAdapter = msgTxtAdapter;
        // The footer added by setLoadingView is removed once the adapter is set, so it appears
        // only during a load.
        removeFooterView(footerView);
    }

    public void setListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    public void setLoadingView(int resId) {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(resId, null);
        addFooterView(footerView, null, false);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
