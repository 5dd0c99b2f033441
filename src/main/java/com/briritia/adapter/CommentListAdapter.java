/*
 * List adapter for Comment rows: author line, comment text, relative age and avatar, with child
 * views cached in a CommentViewHolder stored as the row's tag. Unlike the other adapters it takes
 * its ImageLoader from the caller.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.model.Comment;
import com.briritia.network.ImageLoader;

import java.util.List;

public class CommentListAdapter extends ArrayAdapter<Comment> {
	
	private ImageLoader imageLoader;
	private Activity activity;
	private int layoutResId;
	private final Bitmap placeholderBitmap;

	public CommentListAdapter(Activity activity, int textViewResourceId, List<Comment> list, ImageLoader loader) {
		super(activity, textViewResourceId, 0, list);
		this.imageLoader = loader;
		// Decoded once per adapter and reused as the avatar fallback for every row.
		this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boxart_plastic);
		this.activity = activity;
		this.layoutResId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CommentViewHolder holder = null;
		View rv = convertView;
		if (rv == null) {
			rv = this.activity.getLayoutInflater().inflate(this.layoutResId, null);
			holder = new CommentViewHolder();
			holder.userView = (TextView) rv.findViewById(R.id.tv_user);
			holder.commentView = (TextView) rv.findViewById(R.id.tv_comment);
			holder.timeView = (TextView) rv.findViewById(R.id.tv_time);
			holder.avatarView = (ImageView) rv.findViewById(R.id.image_avatar);
			rv.setTag(holder);
		} else {
			holder = (CommentViewHolder) rv.getTag();
		}
		
		Comment entry = this.getItem(position);
		// The author line passes through Html.fromHtml, so markup in a name is rendered rather
		// than shown as text.
		holder.userView.setText(Html.fromHtml(String.format("%s says:", entry.user.name)));
		holder.commentView.setText(entry.comment);
		
		long now = System.currentTimeMillis();
		long createdAt = entry.getCreatedAtTime();

		// Ages above one minute use the relative span at minute granularity, and anything up to
		// one minute shows the just_now string. So 60 000 ms gives just_now, while 61 000 ms gives
		// the span; CheckInAdapter uses the span already at exactly 60 000 ms.
		String formatedDate = now - createdAt > DateUtils.MINUTE_IN_MILLIS ? DateUtils.getRelativeTimeSpanString(createdAt, now, DateUtils.MINUTE_IN_MILLIS).toString().toUpperCase() : this.activity.getString(R.string.just_now);

		holder.timeView.setText(formatedDate);
		// The avatar is requested in thumb size, with the boxart placeholder as fallback.
		this.imageLoader.displayImage(entry.user.getAvatarURL("thumb"), holder.avatarView, this.placeholderBitmap);
		
		return rv;
	}

}
