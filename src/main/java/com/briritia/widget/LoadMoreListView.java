/*
 * A ListView that shows a progress footer and asks a LoadMoreListener for more rows when a user
 * scroll reaches the last item. It registers itself as its own scroll listener, forwards every
 * callback to any listener the caller sets, and records the scroll state. Only one load runs at a
 * time: the loading flag stays set until the caller calls finishLoading.
 */
package com.briritia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.briritia.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The caller's listener; setOnScrollListener stores it here instead of replacing this view's
     * own registration.
     */
    private OnScrollListener wrappedScrollListener;
    private LoadMoreListener loadMoreListener;

    private LayoutInflater inflater;
    private RelativeLayout footerView;
    private ProgressBar progressBar;
    /**
     * Set when a load is triggered and cleared only by finishLoading, so repeated onScroll calls
     * at the bottom do not fire onLoadMore again.
     */
    private boolean loading = false;
    /**
     * The last state from onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
     */
    private int scrollState;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (RelativeLayout) inflater.inflate(
                R.layout.load_more_footer, this, false);
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);

        addFooterView(footerView);

        // Calls the superclass directly because the overridden setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
    }

    /**
     * Neither sets the loading flag nor shows the footer, so a manual trigger does not block the
     * scroll-driven one.
     */
    public void triggerLoadMore() {
        if(loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Must be called after each load completes; until then no further scroll-driven load can
     * start.
     */
    public void finishLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (wrappedScrollListener != null) {
            wrappedScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

        if (loadMoreListener != null) {
            // When every item fits on screen, there is nothing to scroll to, so the footer is
            // hidden and no load starts.
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            // For example, first item 15 plus 5 visible against 20 items gives 20 >= 20, so the
            // end is reached.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;

            // Only load more once the user has scrolled; while the scroll
            // state is still idle the end of the list is merely visible.
            if (!loading && loadMore && scrollState != SCROLL_STATE_IDLE) {
                progressBar.setVisibility(View.VISIBLE);
                loading = true;
                triggerLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        if (wrappedScrollListener != null) {
            wrappedScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The list keeps listening itself and passes each scroll on to the caller's listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        wrappedScrollListener = l;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
