/*
 * Backs a game search list holding a create-game placeholder, which each filtering puts first,
 * followed by matching games. The item list is shared with SearchGameFilter, which rewrites it on
 * a worker thread under a lock on that list. getCount and getView read the list directly, getView
 * under the same lock, and the filter's publishResults then asks for a redraw. A row whose game id
 * is negative renders the create-game text; any other row shows the game's name, console, boxart
 * and player count.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.model.Game;
import com.briritia.network.ImageLoader;
import com.briritia.text.HtmlImageGetter;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SearchGameAdapter extends ArrayAdapter<Game> {
    private int layoutId;
    private Activity activity;
    private Bitmap boxartFrame;
    private HtmlImageGetter imageGetter;
    private ImageLoader imageLoader;
    Game placeholderGame;
    List<Game> items;

    public SearchGameAdapter(Activity context, int layoutId) {
        // Starts from an empty list, so the placeholder is the only item until a search adds
        // results.
        this(context, layoutId, new LinkedList<Game>());
    }

    public SearchGameAdapter(Activity context, int layoutId, List<Game> objects) {
        super(context, 0, layoutId, objects);
        this.activity = context;
        this.layoutId = layoutId;
        this.imageGetter = new HtmlImageGetter(activity.getResources(), activity.getPackageName());
        this.imageLoader = new ImageLoader(activity.getResources());
        this.boxartFrame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boxart_borders);

        // The caller's own list is kept and has the placeholder appended, so that list is
        // modified.
        this.items = objects;
        this.placeholderGame = new Game();
        this.placeholderGame.id = -1;
        this.items.add(placeholderGame);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call; all of them write to the same items list.
        return new SearchGameFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SearchGameViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            holder = new SearchGameViewHolder(this);
            holder.nameView = (TextView) view.findViewById(R.id.tv_game);
            holder.consoleView = (TextView) view.findViewById(R.id.tv_console);
            holder.playersView = (TextView) view.findViewById(R.id.tv_persons);
            holder.boxartView = (ImageView) view.findViewById(R.id.boxart);
            holder.addGameView = (TextView) view.findViewById(R.id.tv_add_game);
            holder.gamesView = (TextView) view.findViewById(R.id.tv_games);
            view.setTag(holder);
        }
        holder = (SearchGameViewHolder) view.getTag();
        Game game;
        // Locks the same list the filter locks while clearing and refilling it.
        synchronized (items) {
            game = items.get(position);
        }
        // The placeholder has id -1; real games are told apart by an id of zero or more.
        if (game.id >= 0) {
            holder.nameView.setText(game.name.toUpperCase(Locale.US));
            holder.consoleView.setText(game.console.name);
            imageLoader.displayImage(game.getBoxartURL("thumb"), holder.boxartView, boxartFrame);
            holder.boxartView.setVisibility(View.VISIBLE);
            holder.playersView.setText(Html.fromHtml(String.format(activity.getString(R.string.players_format), game.players_count), imageGetter, null));
            holder.playersView.setVisibility(View.VISIBLE);
            holder.gamesView.setVisibility(View.GONE);
            holder.addGameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(R.string.create_game);
            holder.consoleView.setText(R.string.create_description);
            holder.boxartView.setVisibility(View.INVISIBLE);
            holder.playersView.setVisibility(View.INVISIBLE);
            holder.gamesView.setVisibility(View.VISIBLE);
            holder.addGameView.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
