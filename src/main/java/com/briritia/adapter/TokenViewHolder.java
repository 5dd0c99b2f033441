/*
 * Row holder whose owner is fixed at construction; imageView stays null until assigned.
 */
package com.briritia.adapter;

import android.widget.ImageView;

/**
 * Holds the token ImageView for one row of its owning TokenAdapter.
 */
class TokenViewHolder {
	
	final TokenAdapter owner;
	
	TokenViewHolder(TokenAdapter owner) {
		this.owner = owner;
	}

	public ImageView imageView;

}
