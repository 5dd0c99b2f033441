/*
 * Caches a game row's name, console and boxart views so GameListAdapter can reuse recycled rows.
 */
package com.briritia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GameViewHolder {
	
	final GameListAdapter adapter;
	
	GameViewHolder(GameListAdapter adapter) {
		this.adapter = adapter;
	}

	public TextView gameView;
	public TextView consoleView;
	public ImageView boxartView;

}
