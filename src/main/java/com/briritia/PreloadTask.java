/*
 * Background task that refreshes the publishers, genres and consoles lists. It passes itself to
 * each callback, which reaches the application and its shared preferences through this task.
 */
package com.briritia;

import android.os.AsyncTask;

/**
 * Cancels earlier requests tagged "BririTia", then queues the publishers, genres and consoles loads
 * under that same tag.
 */
class PreloadTask extends AsyncTask<Void, Void, Void> {
	
	final BririTiaApplication application;
	
	PreloadTask(BririTiaApplication application) {
		this.application = application;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Cancelling first drops the callbacks of an earlier preload that share the same tag.
		this.application.getRequestQueue().cancelAll("BririTia");
		BririTiaApplication.getApiClient().getPublishers(new PublishersCallback(this), "BririTia");
		BririTiaApplication.getApiClient().getGenres(new GenresCallback(this), "BririTia");
		BririTiaApplication.getApiClient().getConsoles(new ConsolesCallback(this), "BririTia");
		// Returns as soon as the three requests are queued, not when their responses arrive.
		return null;
	}
	
	/**
	 * Only forwards to the base onPostExecute; the saved data comes from the callbacks, not from
	 * here.
	 */
	protected void finishPreload(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.finishPreload(result);
	}
	
}
