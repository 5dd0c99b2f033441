/*
 * List adapter for User rows with alternating backgrounds, an HTML-formatted name line and a
 * medium-size avatar. Child views are cached in a UserViewHolder stored as the row's tag.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.model.User;
import com.briritia.network.ImageLoader;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<User> {

	private Activity activity;
	private int layoutResId;
	private ImageLoader imageLoader;
	private final Bitmap placeholderBitmap;
	/**
	 * Two backgrounds, chosen by the parity of the row position.
	 */
	private final int[] cellBackgrounds;
	private String userFormat;
	
	public UserListAdapter(Activity activity, int textViewResourceId, List<User> list) {
		super(activity, 0, textViewResourceId, list);
		this.activity = activity;
		this.layoutResId = textViewResourceId;
		this.imageLoader = new ImageLoader(activity.getResources());
		this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatarframe);
		this.cellBackgrounds = new int[] { R.drawable.user_cell, R.drawable.user_cell_2 };
		// Read once. It receives name, first_name and last_name in that order for every row.
		this.userFormat = activity.getString(R.string.user_item_format);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;
		View rv = convertView;
		if (rv == null) {
			rv = this.activity.getLayoutInflater().inflate(this.layoutResId, null);
			holder = new UserViewHolder(this);
			holder.container = (LinearLayout) rv.findViewById(R.id.ll_container);
			holder.nameView = (TextView) rv.findViewById(R.id.tv_user);
			holder.avatarView = (ImageView) rv.findViewById(R.id.avatar);
			rv.setTag(holder);
		} else {
			holder = (UserViewHolder) rv.getTag();
		}
		
		User entry = this.getItem(position);
		// position % 2 alternates the stripes: rows 0, 2 and 4 get user_cell, rows 1, 3 and 5 get
		// user_cell_2. The background is set on every bind, so the stripes follow the position and
		// not the recycled view.
		holder.container.setBackgroundResource(this.cellBackgrounds[position % this.cellBackgrounds.length]);
		// Html.fromHtml renders any markup in the format string and in the user's names.
		holder.nameView.setText(Html.fromHtml(String.format(this.userFormat, entry.name, entry.first_name, entry.last_name)));
		// The avatar is requested in medium size, with avatarframe as the fallback.
		this.imageLoader.displayImage(entry.getAvatarURL("medium"), holder.avatarView, this.placeholderBitmap);
		
		return rv;
	}

}
