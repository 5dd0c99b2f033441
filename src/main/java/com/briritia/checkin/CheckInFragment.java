/*
 * Shows one game's counters and box art, takes a comment of limited length and posts a check-in
 * that can also be shared to Twitter and Facebook. onCreateView parses the game from the "data"
 * argument JSON, restores the share flags from preferences and, when user_checkins is negative,
 * fetches full details through GameLoadCallback with the counter sections disabled. The play
 * button posts through CheckInSaveCallback; controlsReady stays false from that post until it
 * succeeds, fails or is cancelled in onStop, and GameLoadCallback re-enables the sections only
 * while it is true. Click listeners live from onResume to onPause and the comment watcher from
 * onStart to onStop.
 */
package com.briritia.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.briritia.DeepLinkable;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.api.BririTiaApiClient;
import com.briritia.fragments.CheckInQueryType;
import com.briritia.fragments.FacebookLoginFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.CheckIn;
import com.briritia.model.Game;
import com.briritia.network.ImageLoader;
import com.briritia.twitter.AuthCallback;
import com.briritia.twitter.Dismissable;

public class CheckInFragment extends FacebookLoginFragment implements View.OnClickListener,
		AuthCallback, Dismissable {
	EditText commentInput;
	Game game;
	TextView charCountView;
	/**
	 * Set in onCreateView as 100 minus the game name length, so a 4-character name leaves 96
	 * characters for the comment.
	 */
	int maxCommentLength;
	private ImageLoader boxArtLoader;
	private Button playButton;
	private ImageView tweetButton;
	private String twitterToken;
	boolean shareToTwitter;
	boolean shareToFacebook;
	private ImageView facebookButton;
	private int playerCheckinId;
	private int playerGameId;
	/**
	 * False only while a check-in post is in flight; GameLoadCallback reads it before re-enabling
	 * the sections.
	 */
	boolean controlsReady;
	/**
	 * Set by CheckInSaveCallback just before finishCheckIn, which passes it to the host activity
	 * and then clears it.
	 */
	CheckIn pendingCheckIn;

	/**
	 * Each callback keeps a reference to this fragment and is created once per fragment instance,
	 * so every request made by this fragment reports to the same object.
	 */
	private ApiCallback<Game> gameCallback = new GameLoadCallback(this);
	private TextWatcher commentWatcher = new CommentWatcher(this);
	private ApiCallback<CheckIn> checkInCallback = new CheckInSaveCallback(this);

	/**
	 * Needs game to be non-null; a null publisher or genre is shown as an empty string inside its
	 * label format rather than failing.
	 */
	void showGameInfo(View view) {
		TextView counter = (TextView) view.findViewById(R.id.tv_your_checkins);
		counter.setText(String.format(getString(R.string.triple_zero_format),
				game.user_checkins));
		counter = (TextView) view.findViewById(R.id.tv_current_players);
		counter.setText(String.format(getString(R.string.triple_zero_format),
				game.current_players_count));
		counter = (TextView) view.findViewById(R.id.tv_friends_playing);
		counter.setText(String.format(getString(R.string.triple_zero_format),
				game.friend_checkins_count));
		counter = (TextView) view.findViewById(R.id.tv_publisher);
		counter.setText(Html
				.fromHtml(String.format(getString(R.string.publisher_label_format),
						game.publisher == null ? "" : game.publisher.name)));
		counter = (TextView) view.findViewById(R.id.tv_genre);
		counter.setText(Html.fromHtml(String.format(
				getString(R.string.genre_label_format),
				game.genre == null ? "" : game.genre.name)));
	}

	/**
	 * Touches only the three counter sections, which is what the game load and its callbacks need.
	 */
	void setSectionsEnabled(View view, boolean enabled) {
		setViewsEnabled(view, enabled, false);
	}

	/**
	 * The three counter sections always follow enabled. Only when includeControls is true do the play
	 * button, comment box and share buttons change too.
	 */
	final void setViewsEnabled(View view, boolean enabled, boolean includeControls) {
		if (includeControls) {
			playButton.setEnabled(enabled);
			commentInput.setEnabled(enabled);
			tweetButton.setEnabled(enabled);
			facebookButton.setEnabled(enabled);
		}
		view.findViewById(R.id.ll_your_checkins).setEnabled(enabled);
		view.findViewById(R.id.ll_current_players).setEnabled(enabled);
		view.findViewById(R.id.ll_friends_playing).setEnabled(enabled);
	}

	/**
	 * Shows the Facebook Button image for the current share state.
	 */
	private void updateFacebookIcon() {
		facebookButton.setImageResource(shareToFacebook ? R.drawable.post_active
				: R.drawable.post_not_active);
	}

	/**
	 * Toggles Twitter sharing and the Twitter Button image between active state and nonactive state.
	 */
	private void toggleTwitterShare() {
		shareToTwitter = !shareToTwitter;
		tweetButton.setImageResource(shareToTwitter ? R.drawable.tweet_active
				: R.drawable.tweet_not_active);
	}

	/**
	 * Stop waiting for the check-in post.
	 */
	final void finishCheckIn() {
		// controlsReady comes back first so a late game response can enable the sections again.
		// Only the sections are re-enabled here, because the back stack is popped right after and
		// this screen is left.
		controlsReady = true;
		getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		setSectionsEnabled(getView(), true);
		SharedPreferences.Editor prefsEditor = getActivity()
				.getSharedPreferences(
						getResources().getString(R.string.preferences),
						Context.MODE_PRIVATE).edit();
		// Stores the Twitter choice so the next onCreateView starts with it.
		prefsEditor.putBoolean("twitter_share", shareToTwitter);
		prefsEditor.commit();
		getActivity().getSupportFragmentManager().popBackStack();
		// Reads pendingCheckIn before the next line clears it.
		getHostActivity().showCheckInResponse(pendingCheckIn);
		pendingCheckIn = null;
	}

	@Override
	public void onComplete(Bundle values) {
		if (values.containsKey("error")) {
			AlertDialogFragment alert = AlertDialogFragment
					.newInstanceForTitle(values.getString("error"));
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.addToBackStack("null");
			alert.show(ft, "dialog");
		} else {
			// Keep the token and save it to the preferences.
			SharedPreferences.Editor prefsEditor = getActivity()
					.getSharedPreferences(
							getResources().getString(R.string.preferences),
							Context.MODE_PRIVATE).edit();
			twitterToken = values.getString("response");
			prefsEditor.putString("twitter_token", twitterToken);
			prefsEditor.putBoolean("twitter_share", true);
			prefsEditor.commit();
			toggleTwitterShare();
		}
		hideProgress();
	}

	@Override
	protected void onMeRequestCompleted(GraphUser me, Response response) {
		super.onMeRequestCompleted(me, response);
		onFacebookUserLoaded(me);
	}

	@Override
	protected void onSessionStateChanged() {
		super.onSessionStateChanged();
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			showProgress();
			fetchMeInfo();
		} else {
			shareToFacebook = false;
			updateFacebookIcon();
		}
	}

	@Override
	protected void onLoginSucceeded() {
		super.onLoginSucceeded();
		// Sharing turns on only with publish permission; the icon is refreshed either way so it
		// matches the flag.
		if (hasPublishPermissions()) {
			shareToFacebook = true;
		}
		updateFacebookIcon();
	}

	@Override
	protected String getScreenName() {
		// For game id 42 named "Halo" this gives the parent name followed by "-42-Halo". It reads
		// game, so it only works while a view exists.
		return super.getScreenName() + "-" + game.id + "-" + game.name;
	}

	@Override
	public void dismiss() {
		hideProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_facebook:
			// When sharing is on, a press turns it off without checking the session.
			if (shareToFacebook) {
				getHostActivity()
						.getTracker()
						.sendEvent("ui_action", "button_press", "facebook_disconnect",
								null);
				shareToFacebook = !shareToFacebook;
				updateFacebookIcon();
				break;
			}
			Session session = Session.getActiveSession();
			// With an open session and publish permission, a press turns sharing on directly.
			// Otherwise it starts a login or a permission request, and sharing is turned on later
			// in onLoginSucceeded.
			if (session.isOpened() && hasPublishPermissions()) {
				shareToFacebook = !shareToFacebook;
				getHostActivity().getTracker().sendEvent("ui_action", "button_press",
						"facebook_disconnect", null);
				updateFacebookIcon();
			} else {
				getHostActivity().getTracker().sendEvent("ui_action", "button_press",
						"facebook_connect", null);
				if (!session.isOpened()) {
					requestLogin();
				} else {
					requestPublishPermissions();
				}
			}
			break;
		case R.id.iv_tweet:
			// A press with sharing on, or with a stored token, only flips the flag. A stored token
			// with sharing off turns sharing back on without a new authorization.
			if (shareToTwitter || twitterToken.length() != 0) {
				getHostActivity().getTracker().sendEvent("ui_action", "button_press",
						"twitter_disconnect", null);
				toggleTwitterShare();
				break;
			}
			getHostActivity().getTracker().sendEvent("ui_action", "button_press",
					"twitter_connect", null);
			showProgress();
			// Authorization needs neither sharing on nor a stored token; the result comes back
			// through onComplete, or through onResume when the host activity is deep linked.
			BririTiaApiClient.setup(getActivity(),
					((DeepLinkable) getActivity()).getDeepLink(), this);
			break;
		case R.id.ll_your_checkins:
			// The int game id is turned into a long for the tracking value through its string form.
			getHostActivity().getTracker().sendEvent(
					"ui_action",
					"button_press",
					"single_game_your_checkins",
					Long.parseLong(game.id + ""));
			getHostActivity().showGameCheckIns(game,
					CheckInQueryType.self.name());
			break;
		case R.id.ll_current_players:
			getHostActivity().getTracker().sendEvent(
					"ui_action",
					"button_press",
					"single_game_current_players",
					Long.parseLong(game.id + ""));
			getHostActivity().showGameCheckIns(game,
					CheckInQueryType.current.name());
			break;
		case R.id.ll_friends_playing:
			getHostActivity().getTracker().sendEvent(
					"ui_action",
					"button_press",
					"single_game_friends_playing",
					Long.parseLong(game.id + ""));
			getHostActivity().showGameCheckIns(game,
					CheckInQueryType.friends.name());
			break;
		case R.id.button1:
			getHostActivity().getTracker().sendEvent("ui_action", "button_press", "play_game",
					Long.parseLong(game.id + ""));
			playerCheckinId = -1;
			playerGameId = -1;
			getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
			// The user id comes from the "id" preference, with -1 when it is missing.
			SharedPreferences prefs = getActivity().getSharedPreferences(
					getResources().getString(R.string.preferences),
					Context.MODE_PRIVATE);
			// Cleared before posting so GameLoadCallback cannot re-enable the sections mid-post.
			// Every input stays disabled until CheckInSaveCallback succeeds or fails, or onStop
			// cancels the post.
			controlsReady = false;
			BririTiaApplication.getApiClient().createCheckIn(game.id, prefs.getInt("id", -1),
					commentInput.getText().toString(), checkInCallback, this);
			// Disabled after the request is queued; the inputs come back in CheckInSaveCallback or
			// onStop.
			setViewsEnabled(getView(), false, true);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_checkin_input,
				container, false);
		// game is null on first creation and again after onDestroyView, so each new view parses it
		// from the "data" argument.
		if (game == null) {
			Gson gson = new Gson();
			game = gson.fromJson(getArguments().getString("data"), Game.class);
		}
		commentInput = (EditText) view.findViewById(R.id.et_comment);
		charCountView = (TextView) view.findViewById(R.id.tv_count);
		maxCommentLength = 100 - game.name.length();
		charCountView.setText(maxCommentLength + "");
		// The length filter caps typed text at maxCommentLength, matching the count shown in
		// charCountView.
		commentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxCommentLength) });
		tweetButton = (ImageView) view.findViewById(R.id.iv_tweet);
		SharedPreferences prefs = getActivity().getSharedPreferences(
				getResources().getString(R.string.preferences),
				Context.MODE_PRIVATE);
		// An empty default means that, with no stored token, a tweet press starts authorization
		// unless sharing is already on.
		twitterToken = prefs.getString("twitter_token", "");
		shareToTwitter = prefs.getBoolean("twitter_share", false);
		// Only the active image is set here; otherwise the image from the layout stays.
		if (shareToTwitter) {
			tweetButton.setImageResource(R.drawable.tweet_active);
		}
		Session session = Session.getActiveSession();
		facebookButton = (ImageView) view.findViewById(R.id.iv_facebook);
		// Facebook sharing starts on only with an open session that already has publish
		// permission.
		shareToFacebook = session.isOpened() && hasPublishPermissions();
		if (shareToFacebook) {
			facebookButton.setImageResource(R.drawable.post_active);
		}
		boxArtLoader = new ImageLoader(getResources());
		ImageView boxArt = (ImageView) view.findViewById(R.id.boxart);
		// Loads the medium box art, passing a bitmap decoded from boxart_plastic along with the
		// target view.
		boxArtLoader.displayImage(game.getBoxartURL("medium"), boxArt,
				BitmapFactory.decodeResource(getResources(),
						R.drawable.boxart_plastic));
		playButton = (Button) view.findViewById(R.id.button1);
		if (game.user_checkins < 0) {
			// Game details are missing, load them first
			getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
			BririTiaApplication.getApiClient().getGame(game.id, gameCallback, this);
			// Sections stay disabled until GameLoadCallback answers.
			setSectionsEnabled(view, false);
		} else {
			showGameInfo(view);
		}
		// The game response is delivered later, after this method returns, so it sees true unless
		// a check-in post has started by then.
		controlsReady = true;
		return view;
	}

	@Override
	public void onDestroyView() {
		// Views and game are released with the view; the next onCreateView looks them all up again
		// and parses the game afresh.
		commentInput = null;
		game = null;
		charCountView = null;
		boxArtLoader = null;
		playButton = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Listeners are removed while paused so no clicks are handled; onResume attaches them
		// again.
		playButton.setOnClickListener(null);
		tweetButton.setOnClickListener(null);
		facebookButton.setOnClickListener(null);
		getView().findViewById(R.id.ll_your_checkins).setOnClickListener(null);
		getView().findViewById(R.id.ll_current_players)
				.setOnClickListener(null);
		getView().findViewById(R.id.ll_friends_playing).setOnClickListener(
				null);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		playButton.setOnClickListener(this);
		tweetButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		getView().findViewById(R.id.ll_your_checkins).setOnClickListener(this);
		getView().findViewById(R.id.ll_current_players).setOnClickListener(
				this);
		getView().findViewById(R.id.ll_friends_playing).setOnClickListener(this);
		// When returning from Twitter through a deep link, the stored OAuth verifier is consumed
		// to finish authorization, and the result arrives in onComplete.
		if (getHostActivity().isDeepLinkable()) {
	    	showProgress();
	    	BririTiaApiClient.setup(getHostActivity().consumeOauthVerifier(), this);
	    }
		super.onResume();
	}

	@Override
	public void onStart() {
		getHostActivity().getSupportActionBar().setTitle(
				getActivity().getResources().getString(R.string.title_checkin_fragment));
		// Added here and removed in onStop so the watcher is attached once per start.
		commentInput.addTextChangedListener(commentWatcher);
		super.onStart();
	}

	@Override
	public void onStop() {
		commentInput.removeTextChangedListener(commentWatcher);
		super.onStop();
		getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		// Volley's cancelAll drops queued requests tagged with this fragment, so their callbacks
		// do not run after stop. A check-in post dropped so gives its inputs back, as its error does.
		BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
		if (!controlsReady) {
			controlsReady = true;
			// Gives back the play button, comment box and share buttons as well as the sections.
			setViewsEnabled(getView(), true, true);
		}
	}
}
