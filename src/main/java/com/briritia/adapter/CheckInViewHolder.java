/*
 * Holds the child views of one check-in row. CheckInAdapter fills it once when the row is inflated
 * and reuses it through the row's tag.
 */
package com.briritia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CheckInViewHolder {
	
	final CheckInAdapter adapter;
	
	CheckInViewHolder(CheckInAdapter adapter) {
		this.adapter = adapter;
	}

	public TextView userView;
	public TextView gameView;
	public TextView commentView;
	public TextView timeView;
	public TextView playersView;
	public ImageView boxartView;
	public ImageView avatarView;

}
