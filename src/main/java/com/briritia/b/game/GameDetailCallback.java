/*
 * Fills GameDetailFragment's views with the game returned by the API, replacing the game the
 * fragment parsed from its arguments. Besides text and images, it sets up click handling. The
 * pwner area, the total count and each counter become clickable through the owner only when there
 * is something to open. Success and error both hide the progress indicator the fragment showed
 * when it sent the request.
 */
package com.briritia.b.game;

import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.Game;
import com.briritia.network.ImageLoader;

import java.util.Locale;

class GameDetailCallback extends ApiCallback<Game> {

    final GameDetailFragment owner;

    GameDetailCallback(GameDetailFragment owner) {
	this.owner = owner;
    }

    public void bindGame(final Game game) {
        owner.game = game;
        ImageLoader loader = new ImageLoader(owner.getResources());

        ImageView boxart = (ImageView) owner.getView().findViewById(R.id.image_boxart);
        ImageView avatar = (ImageView) owner.getView().findViewById(R.id.avatar);
        // Box art and avatar load through ImageLoader, with a bundled bitmap passed as the default
        // image.
        loader.displayImage(owner.game.getBoxartURL("medium"), boxart, BitmapFactory.decodeResource(owner.getResources(), R.drawable.boxart_plastic));

        final TextView pwnerName = (TextView) owner.getView().findViewById(R.id.tv_user);
        // The pwner container only becomes clickable when a pwner exists, so
        // GameDetailFragment.onClick does not reach showUser for a game without one.
        if (owner.game.pwner != null) {
            loader.displayImage(owner.game.pwner.getAvatarURL("thumb"), avatar, BitmapFactory.decodeResource(owner.getResources(), R.drawable.avatarframe));
            pwnerName.setText(owner.game.pwner.name);

            final RelativeLayout pawnerContainer = (RelativeLayout) owner.getView().findViewById(R.id.pwner_container);
            pawnerContainer.setOnClickListener(owner);
        } else {
            pwnerName.setText(R.string.no_pawner);
        }
        ((TextView) owner.getView().findViewById(R.id.tv_game)).setText(owner.game.name);
        ((TextView) owner.getView().findViewById(R.id.tv_platform)).setText(Html.fromHtml(String.format(owner.getResources().getString(R.string.platform_label_format), owner.game.console != null ? owner.game.console.name : "")));
        ((TextView) owner.getView().findViewById(R.id.tv_publisher)).setText(Html.fromHtml(String.format(owner.getResources().getString(R.string.publisher_label_format),
                owner.game.publisher != null ? owner.game.publisher.name : "")));
        ((TextView) owner.getView().findViewById(R.id.tv_genre)).setText(Html.fromHtml(String.format(owner.getResources().getString(R.string.genre_label_format),
                owner.game.genre != null ? owner.game.genre.name : "")));

        final TextView totalCheckins = (TextView) owner.getView().findViewById(R.id.tv_total_checkin_count);
        // Locale.US fixes the grouping separator as a comma whatever the device locale.
        String countStr = String.format(Locale.US, "%,d", owner.game.total_checkin_count);
        String zeroes = owner.getResources().getString(R.string.checkin_zero);

        // Pads the count on the left with the leading characters of the checkin_zero string. It
        // keeps as many characters as the string has beyond the count's length. For example, a
        // six-character string and a count of 1234, formatted as "1,234", keep one leading
        // character followed by "1,234".
        zeroes = zeroes.substring(0, zeroes.length() - countStr.length());
        totalCheckins.setText(zeroes + countStr);

        // A zero total stays unclickable, since there are no check-ins to list.
        if (owner.game.total_checkin_count > 0) {
            totalCheckins.setOnClickListener(owner);
        }

        // showCount applies the same rule to each personal counter: the text comes from
        // triple_zero_format, and there is a click listener only above zero.
        owner.showCount((TextView) owner.getView().findViewById(R.id.tv_your_checkins), owner.game.user_checkins);
        owner.showCount((TextView) owner.getView().findViewById(R.id.tv_current_players), owner.game.current_players_count);
        owner.showCount((TextView) owner.getView().findViewById(R.id.tv_friends_playing), owner.game.friend_checkins_count);

        ((TextView) owner.getView().findViewById(R.id.tv_pawner_count)).setText(String.format(owner.getResources().getString(R.string.triple_zero_format),
                owner.game.pwner_checkins));

        owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
	Log.d("briritia", String.valueOf(error.getMessage()));
	owner.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onResponse(Game game) {
        bindGame(game);
    }

}
