/*
 * Lists GameMetadata entries by name alone, with one text view per row, and reuses each row's view
 * holder when the list recycles it.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.model.GameMetadata;

import java.util.List;

public class GameMetadataAdapter extends ArrayAdapter<GameMetadata> {
    private int layoutId;
    private Activity activity;
    private GameMetadata addItem;
    private List<GameMetadata> entries;

    public GameMetadataAdapter(Activity activity, int layoutId, List<GameMetadata> objects) {
        super(activity, 0, layoutId, objects);
        this.layoutId = layoutId;
        this.activity = activity;
        // entries refers to the same list handed to the base adapter rather than a copy, so
        // changes made through either one are seen by both.
        this.entries = objects;
        // The "Add Item" entry is marked by id -1 so it can be told apart from real metadata. It
        // is not placed in entries here.
        this.addItem = new GameMetadata();
        this.addItem.name = "Add Item";
        this.addItem.id = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GameMetadataViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            holder = new GameMetadataViewHolder(this);
            holder.textView = (TextView) view.findViewById(R.id.textView1);
            view.setTag(holder);
        } else {
            holder = (GameMetadataViewHolder) view.getTag();
        }
        GameMetadata entry = getItem(position);
        // Only name is bound; the entry's id plays no part in how the row looks.
        holder.textView.setText(entry.name);
        return view;
    }
}
