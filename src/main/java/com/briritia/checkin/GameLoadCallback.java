/*
 * Receives the game details fetched when onCreateView finds them missing. On success it replaces
 * the owner's game and refreshes the counters, re-enabling the sections only while no check-in
 * post is in flight. On error it stops the spinner and re-enables them with the data already
 * shown.
 */
package com.briritia.checkin;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.Game;

class GameLoadCallback extends ApiCallback<Game> {

	private final CheckInFragment owner;

	GameLoadCallback(CheckInFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		owner.setSectionsEnabled(owner.getView(), true);
	}

	public void onGameLoaded(Game data) {
		owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		owner.game = data;
		owner.showGameInfo(owner.getView());
		if (owner.controlsReady) {
			owner.setSectionsEnabled(owner.getView(),
					true);
		}
	}

	@Override
	public void onResponse(Game response) {
		onGameLoaded(response);
	}

}
