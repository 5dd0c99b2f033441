/*
 * Holds one metadata row's text view, set when GameMetadataAdapter first inflates the row.
 */
package com.briritia.adapter;

import android.widget.TextView;

class GameMetadataViewHolder {
    public TextView textView;
    final GameMetadataAdapter adapter;

    GameMetadataViewHolder(GameMetadataAdapter adapter) {
        this.adapter = adapter;
    }
}
