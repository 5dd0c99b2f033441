/*
 * Lists the user's distinct recent check-ins, taken from the user JSON in shared preferences, and
 * adds an action-bar search for games. The fragment holds state that its three helper listeners
 * read and write: the menu items, the search view and adapter, and lastQuery. Expanding search
 * hides the other items, wires the search view and dims the list; touching the list collapses it;
 * picking a list row or a search result opens the check-in form. The search adapter exists only
 * from onStart to onStop.
 */
package com.briritia.ui.recent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.briritia.R;
import com.briritia.adapter.GameListAdapter;
import com.briritia.adapter.SearchGameAdapter;
import com.briritia.fragments.BririTiaListFragment;
import com.briritia.model.CheckIn;
import com.briritia.model.User;
import com.briritia.widget.SearchTextView;

public class RecentGamesFragment extends BririTiaListFragment implements TextWatcher {
    MenuItem checkInItem;
    MenuItem searchItem;
    SearchTextView searchView;
    SearchGameAdapter searchAdapter;
    MenuItem profileItem;
    private MenuItemCompat.OnActionExpandListener expandListener = new SearchMenuListener(this);
    /**
     * The last non-empty search text; clearing the box keeps the previous value, which prefills
     * game creation from the first search row.
     */
    String lastQuery;
    View.OnTouchListener touchListener = new SearchDismissTouchListener(this);
    AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(this);
    // Dims the list while the search view is expanded and restores it afterwards.
    final void fadeList(boolean show) {
        // show=false fades from 1.0 to 0.3 alpha over 500 ms; show=true reverses it, and fillAfter
        // keeps the end alpha.
        AlphaAnimation animation = new AlphaAnimation(show?0.3f:1.0f,show?1.0f:0.3f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        getListView().startAnimation(animation);
    }
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Empty text is ignored, so a cleared box doesn't erase the query.
        if (text.length() > 0) lastQuery = text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is never called and the search item
        // isn't wired.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item references are kept so SearchMenuListener can hide and restore check-in and profile
        // during search.
        this.checkInItem = menu.findItem(R.id.ab_checkin);
        this.profileItem = menu.findItem(R.id.ab_profile);
        this.searchItem = menu.findItem(R.id.ab_search);
        // Expanding and collapsing the search item drives the search mode in SearchMenuListener.
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);
        searchItem.setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_recent_games, container, false);

        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
        // The stored user JSON supplies the check-ins, with an empty string as the default.
        String userjson = prefs.getString("user", "");
        Gson gson = new Gson();
        User user = gson.fromJson(userjson, User.class);


        // Each row is a CheckIn, which onListItemClick casts back.
        setListAdapter(new GameListAdapter(getActivity(), R.layout.game_item, user.getDistinctCheckIns()));

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Menu references and the adapter are dropped so they aren't held after destroy.
        this.searchAdapter = null;
        this.checkInItem = null;
        this.profileItem = null;
        this.searchItem = null;
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Any open search is collapsed first, which restores the menu items and list alpha.
        if (searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem))
            MenuItemCompat.collapseActionView(searchItem);
        CheckIn checkIn = (CheckIn)getListAdapter().getItem(position);
        // The game id is turned into a long through its string form and sent as the event value.
        getHostActivity().getTracker().sendEvent("ui_action", "button_press", "recently_list_item", Long.parseLong(""+checkIn.game.id));
        getHostActivity().showCheckInForm(checkIn.game);
    }

    @Override
    public void onStart() {
        // The adapter created here is the one bound to the search view when search expands.
        searchAdapter = new SearchGameAdapter(getActivity(), R.layout.game_search_item);

        super.onStart();
    }

    @Override
    public void onStop() {
        searchAdapter = null;
        super.onStop();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
