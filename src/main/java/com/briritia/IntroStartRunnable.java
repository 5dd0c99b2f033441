/*
 * Runnable that starts the login screen's intro slide animation, and does nothing while that intro
 * view is null.
 */
package com.briritia;

class IntroStartRunnable implements Runnable {
	
	final LoginActivity activity;
	
	IntroStartRunnable(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.introView != null) {
			activity.introView.startSlideAnimation();
		}
	}

}
