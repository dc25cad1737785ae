/*
 * A ListView that reports scroll direction and asks for more data when the last row comes into
 * view, showing a footer loading view while the data loads. The loading flag blocks further
 * onLoadMore calls until finishLoading clears it. setListener and setLoadingView must be called
 * before the list scrolls with a non-empty adapter, because onScroll uses both.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import adapters.FeedAdapter;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener{
    public interface ScrollListener
    {
        void onScrollUp();
        void onScrollDown();
        void onLoadMore();
    }
    private View loadingView;
    private boolean loading;
    private int lastFirstVisible;
    private ScrollListener listener;
    private FeedAdapter adapter;

    public EndlessListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /**
     * Removes the footer, refreshes the adapter and re-arms loading; it returns the given list
     * unchanged.
     */
    public ArrayList finishLoading(ArrayList objects)
    {
        removeFooterView(loadingView);
        adapter.notifyDataSetChanged();
        loading = false;
        return objects;
    }

    public void removeLoadingView()
    {
        removeFooterView(loadingView);
    }
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

        if (getAdapter() == null)
        {
            return;
        }

        if (getAdapter().getCount() == 0)
        {
            return;
        }

        // For example, with firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15,
        // visibleEnd is 15, which is at least 15, so the footer is added and onLoadMore is called
        // once. totalItemCount also counts header and footer views.
        int visibleEnd = firstVisibleItem + visibleItemCount;
        if (visibleEnd >= totalItemCount && !loading)
        {
            // It is time to add new data. We call the listener
            addFooterView(loadingView, null, false);
            loading = true;
            listener.onLoadMore();
        }

        // lastFirstVisible starts at 0, so the first scroll away from the top reports
        // onScrollDown.
        if (lastFirstVisible < firstVisibleItem)
        {
            //scrolling down
            listener.onScrollDown();
        }
        if (lastFirstVisible > firstVisibleItem)
        {
            //scrolling up
            listener.onScrollUp();
        }
        lastFirstVisible = firstVisibleItem;

    }

    /**
     * Keeps a typed reference so finishLoading can call notifyDataSetChanged on it.
     */
    public void setAdapter(FeedAdapter adapter)
    {
        super.setAdapter(adapter);
        this.adapter = adapter;
        removeFooterView(loadingView);
    }

    public void setListener(ScrollListener listener)
    {
        this.listener = listener;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    public void setLoadingView(int resId)
    {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = inflater.inflate(resId, null);
        // Passing false makes the footer non-selectable, so taps on it are not list item clicks.
        addFooterView(loadingView,null,false);
    }
}
