package com.briritia.adapter;

import android.widget.ImageView;

/**
 * Holds the avatar ImageView for one row of its owning TokenAdapter.
 */
class AvatarHolder {
	
	final TokenAdapter owner;
	
	AvatarHolder(TokenAdapter owner) {
		this.owner = owner;
	}

	public ImageView imageView;

}
