/*
 * The view fields start null and are public so the code creating a row can fill them; adapter is
 * fixed at construction.
 */
package com.briritia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a game row's text and box-art views for reuse across binds.
 */
class GamePlayersViewHolder {
    final GameAdapter adapter;
    public TextView nameView;
    public TextView consoleView;
    public TextView playersView;
    public ImageView boxartView;

    GamePlayersViewHolder(GameAdapter adapter) {
        this.adapter = adapter;
    }
}
