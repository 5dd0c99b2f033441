/*
 * Shows each Game as a row with its upper-cased name, console name, boxart thumbnail and player
 * count. The count is formatted into the players_format string and parsed as HTML, and an
 * HtmlImageGetter supplies drawables for any image tags in it.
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
import android.widget.TextView;

import com.briritia.R;
import com.briritia.model.Game;
import com.briritia.network.ImageLoader;
import com.briritia.text.HtmlImageGetter;

import java.util.List;

public class GameAdapter extends ArrayAdapter<Game> {
    private int layoutId;
    private Activity activity;
    private Bitmap boxartFrame;
    private HtmlImageGetter imageGetter;
    private ImageLoader imageLoader;

    public GameAdapter(Activity context, int layoutId, List<Game> objects) {
        super(context, 0, layoutId, objects);
        this.activity = context;
        this.layoutId = layoutId;
        this.imageGetter = new HtmlImageGetter(activity.getResources(), activity.getPackageName());
        this.imageLoader = new ImageLoader(activity.getResources());
        // The boxart frame is decoded once and handed to every displayImage call.
        this.boxartFrame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boxart_borders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GamePlayersViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            holder = new GamePlayersViewHolder(this);
            holder.nameView = (TextView) view.findViewById(R.id.tv_game);
            holder.consoleView = (TextView) view.findViewById(R.id.tv_console);
            holder.playersView = (TextView) view.findViewById(R.id.tv_persons);
            holder.boxartView = (ImageView) view.findViewById(R.id.boxart);
            view.setTag(holder);
        }
        // The holder is read from the tag for both fresh and recycled views, since a new view's
        // tag was set just above.
        holder = (GamePlayersViewHolder) view.getTag();
        Game game = getItem(position);
        holder.nameView.setText(game.name.toUpperCase());
        holder.consoleView.setText(game.console.name);
        imageLoader.displayImage(game.getBoxartURL("thumb"), holder.boxartView, boxartFrame);
        holder.boxartView.setVisibility(View.VISIBLE);
        // For example, a players_count of 12 is substituted into players_format, and the result
        // becomes styled text; Html.fromHtml calls the image getter for each img tag it meets.
        holder.playersView.setText(Html.fromHtml(String.format(activity.getString(R.string.players_format), game.players_count), imageGetter, null));
        return view;
    }
}
