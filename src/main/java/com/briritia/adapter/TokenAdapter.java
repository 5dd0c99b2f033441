/*
 * Shows each Token as a square image of fixed size, loading its thumb image and passing a dashed
 * placeholder bitmap to the loader.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.briritia.R;
import com.briritia.model.Token;
import com.briritia.network.ImageLoader;

import java.util.List;

public class TokenAdapter extends ArrayAdapter<Token> {
    private int layoutId;
    private Activity activity;
    private ImageLoader imageLoader;
    private Bitmap placeholderBitmap;
    private int thumbSize;

    public TokenAdapter(Activity activity, int layoutId, List<Token> objects) {
        super(activity, 0, layoutId, objects);
        this.activity = activity;
        this.layoutId = layoutId;
        this.imageLoader = new ImageLoader(activity.getResources());
        this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.dashed_place_holder);
        // getDimension returns pixels for the current density as a float, and the cast drops the
        // fraction, so 80.6 px becomes 80.
        this.thumbSize = (int) activity.getResources().getDimension(R.dimen.token_item_size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TokenViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            holder = new TokenViewHolder(this);
            holder.imageView = (ImageView) view.findViewById(R.id.image_token);
            // Width and height are both thumbSize, so every token cell is square; the params are
            // set only once per inflated view.
            holder.imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
            view.setTag(holder);
        }
        // The holder is taken from the tag for both fresh and recycled views.
        holder = (TokenViewHolder) view.getTag();
        Token token = getItem(position);
        imageLoader.displayImage(token.getImage("thumb"), holder.imageView, placeholderBitmap);
        return view;
    }
}
