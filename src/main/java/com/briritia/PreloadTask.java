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
		// Cancelling first stops repeated preloads from leaving duplicate requests with this tag.
		this.application.getRequestQueue().cancelAll("BririTia");
		final PublishersCallback callback = new PublishersCallback(this);
		BririTiaApplication.getApiClient().getPublishers(callback, "BririTia");
		final GenresCallback callback2 = new GenresCallback(this);
		BririTiaApplication.getApiClient().getGenres(callback2, "BririTia");
		final ConsolesCallback callback3 = new ConsolesCallback(this);
		BririTiaApplication.getApiClient().getConsoles(callback3, "BririTia");
		return null;
	}
	
	protected void finishPreload(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.finishPreload(result);
	}
	
}
