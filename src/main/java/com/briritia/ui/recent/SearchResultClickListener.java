package com.briritia.ui.recent;

import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.AdapterView;

import com.briritia.model.Game;

/**
 * Handles taps in the search dropdown. Row 0 opens game creation with the last typed query, and
 * any later row is a Game that opens the check-in form.
 */
class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final RecentGamesFragment fragment;
    SearchResultClickListener(final RecentGamesFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            Game game = (Game) parent.getItemAtPosition(position);
            fragment.getHostActivity().getTracker().sendEvent("ui_action", "button_press", "list_search_game", Long.parseLong("" + game.id));
            fragment.getHostActivity().showCheckInForm(game);
            // Search collapses only after picking a game; the create path leaves it open.
            MenuItemCompat.collapseActionView(fragment.searchItem);
        } else {
            // The first row searches for the typed text.
            fragment.getHostActivity().getTracker().sendEvent("ui_action", "button_press", "list_search_game", 0L);
            fragment.getHostActivity().showCreateGame(fragment.lastQuery);
        }
    }

}
