/*
 * Receives box art search results for CreateGameFragment and copies them into that fragment's
 * shared list and adapter.
 */
package com.briritia.b.game;

import android.util.TypedValue;
import android.view.animation.TranslateAnimation;

import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.GameImage.GameImageResponseWrapper;

class GameImagesCallback extends ApiCallback<GameImageResponseWrapper> {

    final CreateGameFragment owner;

    GameImagesCallback(CreateGameFragment owner) {
	this.owner = owner;
    }

    public void handleImages(GameImageResponseWrapper response) {
	owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	// Clears and refills the list in place because the adapter was built over this same list, so
	// old results never mix with new ones.
	owner.images.clear();
	owner.images.addAll(response.results);
	owner.adapter.notifyDataSetChanged();

	// Only the first result set slides the lower plate down by 180dp converted to pixels, and
	// setFillAfter keeps it there.
	if (owner.firstLoad) {
	    owner.firstLoad = false;
	    final float yDelta = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, owner.getResources().getDisplayMetrics());
	    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, yDelta);
	    animation.setDuration(500);
	    animation.setFillAfter(true);
	    owner.getView().findViewById(R.id.lower_plate).startAnimation(animation);
	}
    }

    @Override
    public void onErrorResponse(VolleyError error) {
	// Errors are logged, and the loader that searchImages showed is hidden.
	Crittercism.logHandledException(error);
	owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onResponse(GameImageResponseWrapper response) {
	handleImages(response);
    }
}
