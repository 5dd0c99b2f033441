/*
 * Stores the raw consoles response from the API in the app's private shared preferences under the
 * key "consoles". A failed request only writes a debug log, so any value already stored under that
 * key stays in place.
 */
package com.briritia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;

class ConsolesCallback extends ApiCallback {
	
	final PreloadTask preloadTask;
	
	ConsolesCallback(PreloadTask preloadTask) {
		this.preloadTask = preloadTask;
	}
	
	public void saveConsoles(String response) {
		// The preferences file name comes from a string resource, so this reads the same file as
		// the other preload callbacks and the activities.
		final SharedPreferences prefs = this.preloadTask.application.getSharedPreferences(this.preloadTask.application.getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("consoles", response);
		// commit writes synchronously, so the value is saved before this method returns.
		editor.commit();	
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("BririTia", "An error occurred while retrieving the consoles");
	}

	@Override
	public void onResponse(Object obj) {
		this.saveConsoles((String) obj);
	}

}
