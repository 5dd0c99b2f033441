package com.briritia.ui.recent;

import android.support.v4.view.MenuItemCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * Collapses an expanded search when the list is touched. Returning false leaves the touch to the
 * list, so scrolling and taps still work.
 */
class SearchDismissTouchListener implements View.OnTouchListener {
    final RecentGamesFragment fragment;
    SearchDismissTouchListener(final RecentGamesFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.searchItem != null && MenuItemCompat.isActionViewExpanded(fragment.searchItem))
            MenuItemCompat.collapseActionView(fragment.searchItem);
        // Not consuming the event keeps the list's own handling.
        return false;
    }
}
