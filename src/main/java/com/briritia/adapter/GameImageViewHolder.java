/*
 * Per-cell cache of the image view, plus the id and thumbnail URL last bound.
 */
package com.briritia.adapter;

import android.widget.ImageView;

public class GameImageViewHolder {
    public String thumbUrl;
    public ImageView imageView;
    public int id;
}
