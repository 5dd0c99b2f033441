/*
 * Handles the reply to a create-game request from CreateGameFragment and writes straight into that
 * fragment's package-private fields.
 */
package com.briritia.b.game;

import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.briritia.api.ApiCallback;
import com.briritia.model.Game;

class CreateGameCallback extends ApiCallback<Game> {

    final CreateGameFragment owner;

    CreateGameCallback(CreateGameFragment owner) {
	this.owner = owner;
    }

    public void handleGame(final Game game) {
	owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	owner.game = game;
	// Pops the create form off the back stack before opening the check-in form for the new game.
	owner.getActivity().getSupportFragmentManager().popBackStackImmediate();
	owner.getHostActivity().showCheckInForm(owner.game);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
	Crittercism.logHandledException(error);
	owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	// Re-enables the form that saveGame disabled before sending, so the user can try again.
	owner.setSaveEnabled(true);
    }

    @Override
    public void onResponse(Game game) {
        handleGame(game);
    }
}
