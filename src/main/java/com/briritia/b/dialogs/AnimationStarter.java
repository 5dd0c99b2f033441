/*
 * Starts the frame animation set as an ImageView's background. It is meant to be posted to that
 * view, so the start runs later on the UI thread.
 */
package com.briritia.b.dialogs;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

class AnimationStarter implements Runnable {

	final ImageView imageView;

	AnimationStarter(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void run() {
		final AnimationDrawable  frameAnimation = (AnimationDrawable) imageView.getBackground();
		frameAnimation.start();
	}
}
