/*
 * Click listener that opens the friend requests screen of the activity it was built with.
 */
package com.briritia;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
	
	final BririTiaActivity activity;
	
	HomeClickListener(BririTiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showFriendRequests();
	}

}
