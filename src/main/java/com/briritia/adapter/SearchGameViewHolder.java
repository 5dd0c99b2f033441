/*
 * Holds a search row's views, including the add-game and games text views that only the
 * create-game placeholder row makes visible.
 */
package com.briritia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SearchGameViewHolder {
    final SearchGameAdapter adapter;
    public TextView nameView;
    public TextView consoleView;
    public TextView playersView;
    public ImageView boxartView;
    public TextView addGameView;
    public TextView gamesView;

    SearchGameViewHolder(SearchGameAdapter adapter) {
        this.adapter = adapter;
    }
}
