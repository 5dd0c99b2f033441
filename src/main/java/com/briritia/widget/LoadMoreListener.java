/*
 * Callback a LoadMoreListView invokes when scrolling reaches the list end.
 */
package com.briritia.widget;

public interface LoadMoreListener {
    void onLoadMore();
}
