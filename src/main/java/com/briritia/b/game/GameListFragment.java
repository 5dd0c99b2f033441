/*
 * Lists the games passed as a JSON array in the "data" argument, with the "title" argument as the
 * action bar title. Tapping a row opens that game's screen.
 */
package com.briritia.b.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.briritia.R;
import com.briritia.adapter.GameAdapter;
import com.briritia.fragments.BririTiaListFragment;
import com.briritia.model.Game;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GameListFragment extends BririTiaListFragment {
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	    final View layout = inflater.inflate(R.layout.fragment_games, container, false);
	    
	    // Gson needs the full List<Game> type, which GameListTypeToken captures; a plain class
	    // token would lose the element type.
	    final Type listType = new GameListTypeToken().getType();
	    final ArrayList<Game> games = new Gson().fromJson(getArguments().getString("data"), listType);

	    this.setListAdapter(new GameAdapter(getActivity(), R.layout.game_item, games));
	    getHostActivity().getSupportActionBar().setTitle(getArguments().getString("title"));
		
	    return layout;
	}
	
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
	    Game game = (Game) this.getListAdapter().getItem(position);
	    // The int game id is turned into a long through its string form.
	    getHostActivity().getTracker().sendEvent("ui_action", "button_press", "games_list_item", Long.parseLong(game.id+""));
	    getHostActivity().showGame(game);
	}
	
	@Override
	public void onStart() {
		// The optional "background" argument is a resource id applied to the list here, once the
		// list view exists.
		if (getArguments().containsKey("background")) {
			final ListView gameList = getListView();
			gameList.setBackgroundResource(getArguments().getInt("background"));
		}
		
		super.onStart();
	}
}
