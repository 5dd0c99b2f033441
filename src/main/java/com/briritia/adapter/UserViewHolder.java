/*
 * Holds a user row's container, name and avatar views. UserListAdapter fills it when the row is
 * inflated and sets the container background on every bind.
 */
package com.briritia.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class UserViewHolder {
	
	final UserListAdapter adapter;
	
	UserViewHolder(UserListAdapter adapter) {
		this.adapter = adapter;
	}

	public LinearLayout container;
	public TextView nameView;
	public ImageView avatarView;

}
