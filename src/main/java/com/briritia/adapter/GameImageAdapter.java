/*
 * Displays GameImage thumbnails in fixed-height cells, loading each from its thumb URL or showing
 * the boxart border bitmap when no image is attached. A selected image's cell is shifted up by 45
 * dp through a fill-after animation. Any animation left on a recycled cell is reset first, so the
 * shift does not carry over to an unselected item.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.briritia.R;
import com.briritia.model.GameImage;
import com.briritia.network.ImageLoader;

import java.util.List;

public class GameImageAdapter extends ArrayAdapter<GameImage> {
    private int layoutId;
    private Activity activity;
    private ImageLoader imageLoader;
    private Bitmap placeholderBitmap;

    public GameImageAdapter(Activity activity, int layoutId, List<GameImage> objects) {
        super(activity, 0, 0, objects);
        this.layoutId = layoutId;
        this.activity = activity;
        this.imageLoader = new ImageLoader(activity.getResources());
        this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boxart_borders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GameImageViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            holder = new GameImageViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
            // Inflating with a null parent leaves the root without layout params, so a 183 dp
            // height is set here, converted for screen density; at density 2.0 that is 366 px.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 183, activity.getResources().getDisplayMetrics()));
            view.setLayoutParams(params);
            view.setTag(holder);
        } else {
            // A recycled cell may still hold the shift from an earlier selected item, so that
            // animation is reset and cancelled before rebinding.
            if (view.getAnimation() != null) {
                view.getAnimation().reset();
                view.getAnimation().cancel();
            }
        }
        holder = (GameImageViewHolder) view.getTag();
        GameImage image = getItem(position);
        holder.id = image.id;
        if (image.selected) {
            // A 1 ms translation with fill-after acts as an instant, lasting move up by 45 dp,
            // which is -90 px at density 2.0.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -45, activity.getResources().getDisplayMetrics()));
            animation.setDuration(1);
            animation.setStartTime(1);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else if (view.getAnimation() != null) {
            view.getAnimation().reset();
            view.invalidate();
        }
        // Without an attached image, the placeholder is shown directly instead of a URL being
        // loaded.
        if (image.image != null) {
            holder.thumbUrl = image.image.thumb_url;
            imageLoader.displayImage(holder.thumbUrl, holder.imageView, placeholderBitmap);
        } else {
            holder.imageView.setImageBitmap(placeholderBitmap);
        }

        return view;
    }
}
