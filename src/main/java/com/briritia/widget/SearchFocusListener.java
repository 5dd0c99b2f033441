/*
 * Relays focus changes of a SearchTextView to its weakly held SearchExpandListener: gaining focus
 * calls onSearchExpand, and losing it calls onSearchCollapse.
 */
package com.briritia.widget;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final SearchTextView searchView;

    SearchFocusListener(SearchTextView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            // Both the reference and its target are checked, since the reference may be cleared or
            // its listener collected.
            if(searchView.expandListener != null && searchView.expandListener.get() != null) {
                searchView.expandListener.get().onSearchExpand();
            }
        } else {
            if(searchView.expandListener != null && searchView.expandListener.get() != null) {
                searchView.expandListener.get().onSearchCollapse();
            }
        }
    }
}
