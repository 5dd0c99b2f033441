/*
 * Form for creating a game. The user types a name, picks box art from a horizontal list of image
 * search results, and chooses system, publisher and genre through overlays shown by the host
 * activity. Typing in the name field runs an image search, and GameImagesCallback puts the results
 * into the shared images list and adapter. Selecting an image copies its name into the field and
 * its thumbnail URL into the game. The host hands each overlay choice back through applyMetadata,
 * and saving sends the game to the API, with CreateGameCallback handling the reply.
 */
package com.briritia.b.game;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.adapter.GameImageAdapter;
import com.briritia.adapter.GameImageViewHolder;
import com.briritia.api.ApiCallback;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.model.Console;
import com.briritia.model.Game;
import com.briritia.model.GameImage;
import com.briritia.model.GameImage.GameImageResponseWrapper;
import com.briritia.model.GameMetadata;
import com.briritia.model.Genre;
import com.briritia.model.Publisher;

import java.util.LinkedList;
import java.util.List;

/**
 * Fragment for adding a game... duh!
 * 
 */
public class CreateGameFragment extends BririTiaFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private TextView systemView;
    private TextView publisherView;
    private TextView genreView;
    private EditText nameEdit;
    private MenuItem saveMenuItem;
    private ApiCallback<Game> gameCallback = new CreateGameCallback(this);

    /**
     * The game being built, read and written by the callbacks in this package. It stays on the
     * instance, so onCreateView can tell a first creation (null) from a view rebuilt for an
     * existing fragment.
     */
    Game game;
    /**
     * The list behind the adapter. GameImagesCallback replaces its contents in place, so the same
     * adapter keeps showing it.
     */
    List<GameImage> images;
    GameImageAdapter adapter;
    ApiCallback<GameImageResponseWrapper> imagesCallback = new GameImagesCallback(this);
    private GameImage selectedImage;
    private boolean ignoreTextChange;
    /**
     * The list item view currently lifted for the selected image, kept so it can be lowered when
     * another image is chosen.
     */
    private View selectedView;
    /**
     * True until the first image search returns; GameImagesCallback uses it to slide the lower
     * panel only once.
     */
    boolean firstLoad;

    /**
     * Trims the name in place, then requires a non-empty name and a chosen system; publisher and
     * genre may stay unset. Each failed check shows an alert titled with the matching error string
     * instead of sending.
     */
    private void saveGame() {
	this.game.name = this.game.name.trim();
	if (this.game.name.length() > 0) {
	    if (this.game.console != null) {
		// The form stays disabled until CreateGameCallback reports an error. On success the
		// fragment is popped instead.
		setSaveEnabled(false);
		BririTiaApplication.getApiClient().createGame(this.game, this.gameCallback, this);
		getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
	    } else {
		showMessageDialog(R.string.system_error);
	    }
	} else {
	    showMessageDialog(R.string.name_error);
	}
    }

    /**
     * Shows AlertDialogFragment with the given string resource as its title. The transaction goes
     * on the back stack, so pressing back removes the dialog.
     */
    private void showMessageDialog(final int resourceId) {
	final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	ft.addToBackStack("null");

	final DialogFragment newFragment = AlertDialogFragment.newInstanceForTitleRes(resourceId);
	newFragment.show(ft, "dialog");
    }

    /**
     * Moves the selected flag from the previous image to this one. As long as selections go
     * through here, at most one GameImage has it set.
     */
    private void selectImage(final GameImage image) {
	if (this.selectedImage != null) {
	    this.selectedImage.selected = false;
	}
	this.selectedImage = image;
	this.selectedImage.selected = true;
    }

    /**
     * Cancels requests queued with this fragment as their tag before starting a new search, so an
     * older query's results are not delivered after a newer one. An empty query only hides the
     * progress indicator.
     */
    private void searchImages(final String query) {
	BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
	if (query.length() > 0) {
	    getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
	    BririTiaApplication.getApiClient().searchGameImages(query, this.imagesCallback, this);
	} else {
	    getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
    }

    /**
     * Switches the save action, its icon and every input that can change the game. This locks the
     * form while a create request runs.
     */
    void setSaveEnabled(final boolean enabled) {
	this.saveMenuItem.setEnabled(enabled);
	this.saveMenuItem.setIcon(enabled ? R.drawable.add_icon : R.drawable.add_icon_disabled);

	this.systemView.setEnabled(enabled);
	this.publisherView.setEnabled(enabled);
	this.genreView.setEnabled(enabled);

	this.nameEdit.setEnabled(enabled);
    }

    /**
     * requestCode picks the field: 0 is console, 1 publisher and 2 genre, matching the codes
     * onClick passes to showGameOverlay; any other code is ignored. The model object is created on
     * first use, its name and id are overwritten, and then the matching label shows the name.
     */
    public void applyMetadata(GameMetadata metadata, int requestCode) {
	switch (requestCode) {
	case 0: {
	    if (this.game.console == null) {
		this.game.console = new Console();
	    }
	    this.game.console.name = metadata.name;
	    this.game.console.id = metadata.id;

	    final TextView sys = (TextView) getView().findViewById(R.id.tv_system);
	    sys.setText(this.game.console.name);
	}
	    break;
	case 1: {
	    if (this.game.publisher == null) {
		this.game.publisher = new Publisher();
	    }
	    this.game.publisher.name = metadata.name;
	    this.game.publisher.id = metadata.id;
	    final TextView pub = (TextView) getView().findViewById(R.id.tv_publisher);
	    pub.setText(this.game.publisher.name);
	}
	    break;
	case 2: {
	    if (this.game.genre == null) {
		this.game.genre = new Genre();
	    }
	    this.game.genre.name = metadata.name;
	    this.game.genre.id = metadata.id;
	    final TextView genre = (TextView) getView().findViewById(R.id.tv_genre);
	    genre.setText(this.game.genre.name);
	}
	    break;
	default:
	    break;
	}
    }

    /*
     * All the boring overriden Fragment methods...
     * handle lifecycle here
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// This must be set, or onCreateOptionsMenu is not called and the save action never appears.
	setHasOptionsMenu(true);
	super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// Removes items already in the menu, leaving only the add_game menu.
	menu.clear();
	inflater.inflate(R.menu.add_game, menu);

	this.saveMenuItem = menu.findItem(R.id.ab_add);
	super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View layout = inflater.inflate(R.layout.fragment_create_game, container, false);

	this.systemView = (TextView) layout.findViewById(R.id.tv_system);
	this.publisherView = (TextView) layout.findViewById(R.id.tv_publisher);
	this.genreView = (TextView) layout.findViewById(R.id.tv_genre);

	// On first creation the name arrives in the "data" argument, and an image search for it starts
	// at once, so the list fills before the user types.
	if (this.game == null) {
	    this.game = new Game();
	    this.game.name = getArguments().getString("data");
	    this.images = new LinkedList<GameImage>();
	    this.adapter = new GameImageAdapter(getActivity(), R.layout.game_image_item, this.images);
	    searchImages(this.game.name);
	    this.firstLoad = true;
	} else {
	    // we restored...
	    if (this.game.console != null) {
		this.systemView.setText(this.game.console.name);
	    }

	    if (this.game.genre != null) {
		this.genreView.setText(this.game.genre.name);
	    }

	    if (this.game.publisher != null) {
		this.publisherView.setText(this.game.publisher.name);
	    }

	}

	final LinearLayout root = (LinearLayout) layout.findViewById(R.id.ll_game_details);
	final HorizontalListView listView = (HorizontalListView) layout.findViewById(R.id.listview);
	listView.setAdapter(this.adapter);

	// Raises the details layout to the top of its parent's drawing order, so it is drawn over
	// siblings that overlap it.
	root.bringToFront();

	return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == R.id.ab_add) {
	    getHostActivity().getTracker().sendEvent("ui_action", "actionbar_button_press", "create_game", null);
	    saveGame();

	    return true;
	}

	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
	// Listeners are removed here and added back in onResume, so typing, list selection and label
	// clicks are only handled while the fragment is resumed.
	this.nameEdit.removeTextChangedListener(this);
	((HorizontalListView) getView().findViewById(R.id.listview)).setOnItemSelectedListener(null);

	this.systemView.setOnClickListener(null);
	this.publisherView.setOnClickListener(null);
	this.genreView.setOnClickListener(null);

	super.onPause();
    }

    @Override
    public void onResume() {
	super.onResume();

	this.nameEdit.addTextChangedListener(this);
	((HorizontalListView) getView().findViewById(R.id.listview)).setOnItemSelectedListener(this);

	this.systemView.setOnClickListener(this);
	this.publisherView.setOnClickListener(this);
	this.genreView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
	// Looked up again on every start because onStop nulls them.
	this.nameEdit = (EditText) getView().findViewById(R.id.et_game_name);
	this.systemView = (TextView) getView().findViewById(R.id.tv_system);
	this.publisherView = (TextView) getView().findViewById(R.id.tv_publisher);
	this.genreView = (TextView) getView().findViewById(R.id.tv_genre);
	this.nameEdit.setText(this.game.name);

	super.onStart();
    }

    @Override
    public void onStop() {

	// Cancels pending searches or saves tagged with this fragment and hides the progress indicator
	// before the view references are dropped.
	BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
	getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	this.saveMenuItem = null;

	this.systemView = null;
	this.publisherView = null;
	this.genreView = null;
	this.nameEdit = null;

	super.onStop();
    }

    /**
     * Editbox listeners
     */
    @Override
    public void afterTextChanged(final Editable s) {
	// The flag swallows the search of exactly one callback, the one caused by setText in
	// onItemSelected; the name follows the field either way.
	this.game.name = s.toString().trim();
	if (!this.ignoreTextChange) {
	    searchImages(this.game.name);
	} else {
	    this.ignoreTextChange = false;
	}
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    /**
     * OnClickListener events
     */
    @Override
    public void onClick(final View v) {
	switch (v.getId()) {
	case R.id.tv_publisher:
	    getHostActivity().getTracker().sendEvent("ui_action", "button_press", "create_game_publisher", null);
	    getHostActivity().showGameOverlay(1);
	    break;
	case R.id.tv_genre:
	    getHostActivity().getTracker().sendEvent("ui_action", "button_press", "create_game_genre", null);
	    getHostActivity().showGameOverlay(2);
	    break;
	case R.id.tv_system:
	    getHostActivity().getTracker().sendEvent("ui_action", "button_press", "create_game_system", null);
	    getHostActivity().showGameOverlay(0);
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
	final GameImage image = this.adapter.getItem(position);

	if (this.selectedImage != image) {
	    // The int image id is turned into a long through its string form.
	    getHostActivity().getTracker().sendEvent("ui_action", "button_press", "boxart_list_item", Long.parseLong(image.id + ""));

	    this.ignoreTextChange = true;

	    // Lowers the item lifted earlier, but only if that view's holder still has the old
	    // selected image's id; otherwise the view is left alone.
	    if (this.selectedView != null) {
		final GameImageViewHolder holder = (GameImageViewHolder) this.selectedView.getTag();
		if (holder.id == this.selectedImage.id) {
		    // Both animations move by -45dp converted to pixels: the old item goes from -45dp back
		    // to 0, and the new one from 0 up to -45dp. setFillAfter keeps each at its end
		    // position.
		    final float yDelta = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -45, getResources().getDisplayMetrics());
		    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, yDelta, 0.0f);
		    animation.setDuration(500);
		    animation.setFillAfter(true);
		    this.selectedView.startAnimation(animation);
		}
	    }

	    // selectImage has to run before setText, because the field takes the name from
	    // selectedImage.
	    selectImage(image);
	    this.nameEdit.setText(this.selectedImage.name);
	    final float yDelta = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -45, getResources().getDisplayMetrics());
	    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, yDelta);
	    animation.setDuration(500);
	    animation.setFillAfter(true);
	    view.startAnimation(animation);

	    final GameImageViewHolder holder = (GameImageViewHolder) view.getTag();
	    // Stored on the game as boxart_file_name, which saveGame sends with the rest of the game.
	    this.game.boxart_file_name = holder.thumbUrl;
	    this.selectedView = view;
	}
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

}
