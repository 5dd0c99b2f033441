/*
 * Shows one game's details, with counters that open lists of check-ins. On each onStart it parses
 * the game passed as JSON in the "data" argument, shows the progress indicator and asks the API
 * for the full game. GameDetailCallback binds that game into the views and sets most of the click
 * listeners. onStop cancels the request and removes those listeners, so a restart fetches again
 * and sets the listeners again from fresh data. The check-in button is wired separately, in
 * onResume, and unwired in onPause.
 */
package com.briritia.b.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.fragments.CheckInQueryType;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.model.Game;
import com.briritia.text.TextFieldUtils;

public class GameDetailFragment extends BririTiaFragment implements View.OnClickListener {

    Game game;

    private ApiCallback<Game> gameCallback = new GameDetailCallback(this);

    /**
     * It never removes a listener itself. A counter that drops to zero is only unclickable because
     * onStop clears all counter listeners before the next fetch binds again.
     */
    final void showCount(final TextView view, final int count) {
        view.setText(String.format(getResources().getString(R.string.triple_zero_format), count));

        if (count > 0) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected String getScreenName() {
        // Needs this.game, which onStart sets from the arguments.
        return super.getScreenName() + "-" + this.game.id + "-" + this.game.name;
    }

    @Override
    public void onClick(View view) {
        // Each branch logs a tracking event with the game id as a long, then asks the host to open
        // the matching screen. The four counters map to the self, current, friends and total
        // check-in query types by name.
        switch (view.getId()) {
        case R.id.tv_your_checkins:
            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "single_game_your_checkins", Long.parseLong(this.game.id + ""));
            getHostActivity().showGameCheckIns(this.game, CheckInQueryType.self.name());
            break;
        case R.id.tv_current_players:
            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "single_game_current_players", Long.parseLong(this.game.id + ""));
            getHostActivity().showGameCheckIns(this.game, CheckInQueryType.current.name());
            break;
        case R.id.tv_friends_playing:
            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "single_game_friends_playing", Long.parseLong(this.game.id + ""));
            getHostActivity().showGameCheckIns(this.game, CheckInQueryType.friends.name());
            break;
        case R.id.button1:
            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "single_game_do_check_in", Long.parseLong(this.game.id + ""));
            getHostActivity().showCheckInForm(this.game);
            break;
        case R.id.tv_total_checkin_count:
            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "single_game_checkin_count", Long.parseLong(this.game.id + ""));
            getHostActivity().showGameCheckIns(this.game, CheckInQueryType.total.name());
            break;
        case R.id.pwner_container:
            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "single_game_pawner", Long.parseLong(this.game.id + ""));
            getHostActivity().showUser(this.game.pwner);
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        TextFieldUtils.removeClickListener(getView(), R.id.button1);
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().findViewById(R.id.button1).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        getHostActivity().getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.title_game_fragment));
        // Only the id is needed for the request; GameDetailCallback later overwrites this field
        // with the fetched game.
        this.game = new Gson().fromJson(getArguments().getString("data"), Game.class);
        getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
        BririTiaApplication.getApiClient().getGame(this.game.id, this.gameCallback, this);

        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancels the game request tagged with this fragment, so the callback does not bind into a
        // stopped fragment.
        BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
        TextFieldUtils.removeClickListener(getView(), R.id.pwner_container);

        TextFieldUtils.removeClickListener(getView(), R.id.tv_total_checkin_count);
        TextFieldUtils.removeClickListener(getView(), R.id.tv_your_checkins);
        TextFieldUtils.removeClickListener(getView(), R.id.tv_current_players);
        TextFieldUtils.removeClickListener(getView(), R.id.tv_friends_playing);
        super.onStop();
    }
}
