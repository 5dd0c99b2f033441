/*
 * Holds a comment row's author, text, time and avatar views, cached in the row's tag by
 * CommentListAdapter.
 */
package com.briritia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CommentViewHolder {

	public TextView userView;
	public TextView commentView;
	public TextView timeView;
	public ImageView avatarView;

}
