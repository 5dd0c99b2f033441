package com.briritia.ui.recent;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.briritia.R;
import com.briritia.widget.SearchTextView;

/**
 * Switches the recent-games screen in and out of search mode as the search item expands and
 * collapses. Expanding binds the search view to the fragment's watcher, click listener and
 * adapter, hides the check-in and profile items, and makes list touches collapse search.
 * Collapsing undoes each step, hides the keyboard and drops the search view reference. The list
 * fades out on expand and back in on collapse, and both methods return true so the change goes
 * ahead.
 */
class SearchMenuListener implements MenuItemCompat.OnActionExpandListener {
    final RecentGamesFragment fragment;
    SearchMenuListener(final RecentGamesFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        fragment.getHostActivity().getTracker().sendEvent("ui_action", "actionbar_button_press", "search_game", null);
        // The search view is looked up in the action view each time and stored on the fragment for
        // the collapse step.
        fragment.searchView = (SearchTextView)MenuItemCompat.getActionView(item).findViewById(R.id.tv_search);
        fragment.searchView.addTextChangedListener(fragment);
        fragment.searchView.setOnItemClickListener(fragment.itemClickListener);
        // Text from a previous search is cleared before the adapter is attached.
        fragment.searchView.setText("");
        fragment.searchView.setAdapter(fragment.searchAdapter);
        fragment.checkInItem.setVisible(false);
        fragment.profileItem.setVisible(false);
        new Handler().postDelayed(new SearchExpandRunnable(this), 100);
        fragment.getListView().setOnTouchListener(fragment.touchListener);
        fragment.fadeList(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        fragment.getHostActivity().getTracker().sendEvent("ui_action", "actionbar_collapse", "search_game", null);
        // Old results are cleared so they don't show on the next expand.
        fragment.searchAdapter.clear();
        fragment.searchView.removeTextChangedListener(fragment);
        fragment.searchView.setOnItemClickListener(null);
        fragment.checkInItem.setVisible(true);
        fragment.profileItem.setVisible(true);
        InputMethodManager inputManager = (InputMethodManager)
                        fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The window token is read before the search view reference is dropped.
        inputManager.hideSoftInputFromWindow(fragment.searchView.getWindowToken(), 0);
        fragment.searchView = null;
        fragment.getListView().setOnTouchListener(null);
        fragment.fadeList(true);
        return true;
    }
}
