/*
 * List adapter that shows only the game of each CheckIn: its uppercased name, the console's full
 * name and the thumb boxart with a bordered fallback image. Child views are cached in a
 * GameViewHolder kept in the row tag.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.model.CheckIn;
import com.briritia.network.ImageLoader;

import java.util.List;

public class GameListAdapter extends ArrayAdapter<CheckIn> {

	private Activity activity;
	private int layoutResId;
	private ImageLoader imageLoader;
	private final Bitmap placeholderBitmap;
	
	public GameListAdapter(Activity activity, int textViewResourceId, List<CheckIn> list) {
		// The base class gets 0 as the layout and the id as its text view id, the reverse of
		// CheckInAdapter. Rows still use layoutResId because getView inflates it itself and never
		// calls the base implementation.
		super(activity, 0, textViewResourceId, list);
		this.activity = activity;
		this.layoutResId = textViewResourceId;
		this.imageLoader = new ImageLoader(activity.getResources());
		// Decoded once and shared as the boxart fallback for every row.
		this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boxart_borders);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameViewHolder holder;
		View rv = convertView;
		if (rv == null) {
			rv = this.activity.getLayoutInflater().inflate(this.layoutResId, null);
			holder = new GameViewHolder(this);
			holder.gameView = (TextView) rv.findViewById(R.id.tv_game);
			holder.consoleView = (TextView) rv.findViewById(R.id.tv_console);
			holder.boxartView = (ImageView) rv.findViewById(R.id.boxart);
			rv.setTag(holder);
		} else {
			holder = (GameViewHolder) rv.getTag();
		}
		
		CheckIn entry = this.getItem(position);
		holder.gameView.setText(entry.game.name.toUpperCase());
		holder.consoleView.setText(entry.game.console.name);
		this.imageLoader.displayImage(entry.game.getBoxartURL("thumb"), holder.boxartView, this.placeholderBitmap);
		// Set on every bind, so a recycled row shows its boxart whatever visibility the view had
		// before.
		holder.boxartView.setVisibility(View.VISIBLE);
		return rv;
	}

}
