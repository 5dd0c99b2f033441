/*
 * List adapter that builds a row of the given layout for each CheckIn. It keeps a view holder in
 * the row's tag so recycled rows skip findViewById. A row shows the uppercased user name with a
 * PlayStatus label, the game, an optional comment, a relative time with the console's short name,
 * and an HTML line for players and comments whose images come from HtmlImageGetter. The avatar and
 * boxart are handed to ImageLoader with fallback bitmaps.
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
import com.briritia.model.CheckIn;
import com.briritia.network.ImageLoader;
import com.briritia.text.HtmlImageGetter;
import com.briritia.text.PlayStatus;

import java.util.List;

public class CheckInAdapter extends ArrayAdapter<CheckIn> {
	
	private final ImageLoader imageLoader;
	private final Bitmap defaultAvatar;
	private final Bitmap placeholderBitmap;
	private final Activity activity;
	private final int layoutResId;
	private final HtmlImageGetter imageGetter;
	
	public CheckInAdapter(Activity activity, int textViewResourceId, List<CheckIn> list) {
		// textViewResourceId is used as the row layout and 0 goes to the base class as its text
		// view id. getView never calls the base implementation.
		super(activity, textViewResourceId, 0, list);
		this.imageLoader = new ImageLoader(activity.getResources());
		// Both fallbacks decode the same drawable once per adapter, and every row shares them.
		this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boxart_plastic);
		this.defaultAvatar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boxart_plastic);
		this.activity = activity;
		this.layoutResId = textViewResourceId;
		this.imageGetter = new HtmlImageGetter(activity.getResources(), activity.getPackageName()); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckInViewHolder holder;
		View rv = convertView;
		if (rv == null) {
			rv = this.activity.getLayoutInflater().inflate(this.layoutResId, null);
			holder = new CheckInViewHolder(this);
			holder.userView = (TextView) rv.findViewById(R.id.tv_user);
			holder.gameView = (TextView) rv.findViewById(R.id.tv_game);
			holder.commentView = (TextView) rv.findViewById(R.id.tv_comment);
			holder.timeView = (TextView) rv.findViewById(R.id.tv_time_console);
			holder.playersView = (TextView) rv.findViewById(R.id.tv_person_comments);
			holder.boxartView = (ImageView) rv.findViewById(R.id.image_boxart);
			holder.avatarView = (ImageView) rv.findViewById(R.id.image_avatar);
			rv.setTag(holder);
		} else {
			holder = (CheckInViewHolder) rv.getTag();
		}
		
		CheckIn entry = getItem(position);
		
		// One timestamp per row keeps the play status and the relative time consistent with each
		// other.
		final long now = System.currentTimeMillis();
		
		holder.userView.setText(Html.fromHtml(String.format(this.activity.getString(R.string.user_format), entry.user.name.toUpperCase(), PlayStatus.getPlayStatus(entry.created_at.getTime(), now))));
		holder.gameView.setText(entry.game.name.toUpperCase());
		holder.commentView.setText(entry.comment);
		// GONE rather than INVISIBLE, so rows with an empty comment collapse the space.
		holder.commentView.setVisibility(entry.comment.length() > 0 ? View.VISIBLE : View.GONE);

		// Minute granularity, so a check-in that is 125 000 ms old reads as 2 minutes.
		String relativeTime = DateUtils.getRelativeTimeSpanString(entry.created_at.getTime(), now, DateUtils.MINUTE_IN_MILLIS).toString().toUpperCase();

		// Anything under 60 000 ms old reads "JUST NOW", so a 30 000 ms old check-in shows "JUST
		// NOW / " followed by the console short name. At exactly 60 000 ms the relative span is
		// used instead.
		holder.timeView.setText(((now - entry.created_at.getTime()) < DateUtils.MINUTE_IN_MILLIS ? "JUST NOW" : relativeTime) + " / " + entry.game.console.short_name);

		// The image getter resolves the img tags in this HTML.
		holder.playersView.setText(Html.fromHtml(String.format(this.activity.getResources().getString(R.string.comments_players_format), entry.game.players_count, entry.comments_count), this.imageGetter, null));
		// Both images request the thumb size, and each call gets the row's image view and its
		// fallback bitmap.
		this.imageLoader.displayImage(entry.user.getAvatarURL("thumb"), holder.avatarView, defaultAvatar);
		this.imageLoader.displayImage(entry.game.getBoxartURL("thumb"), holder.boxartView, this.placeholderBitmap);
		
		return rv;
		
	}

}
