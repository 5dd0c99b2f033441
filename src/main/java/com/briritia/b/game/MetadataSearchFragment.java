/*
 * Lets the user pick a console, publisher or genre from a list parsed out of a JSON array in
 * shared preferences, chosen by the fragment's "data" argument. Typing in the search field filters
 * the adapter. When a filter leaves no rows, an add row appears that sends a new entry with id -1
 * and the typed name. A picked row or an added entry is passed, with the same argument, to the
 * attached activity, which must implement MetadataListener.
 */
package com.briritia.b.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.adapter.GameMetadataAdapter;
import com.briritia.callbacks.MetadataListener;
import com.briritia.fragments.BririTiaListFragment;
import com.briritia.model.GameMetadata;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MetadataSearchFragment extends BririTiaListFragment implements
		TextWatcher, View.OnClickListener, Filter.FilterListener {
	private GameMetadataAdapter adapter;
	private MetadataListener listener;

	private void populateList() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				getResources().getString(R.string.preferences),
				Context.MODE_PRIVATE);
		try {
			JSONArray metadataArray = null;

			// The argument picks the preference key: 0 reads consoles, 1 publishers and 2 genres.
			// getDataType repeats the same mapping for tracker and screen names.
			switch (getArguments().getInt("data")) {
			case 0:
				metadataArray = new JSONArray(prefs.getString("consoles", ""));
				break;
			case 1:
				metadataArray = new JSONArray(prefs.getString("publishers", ""));
				break;
			case 2:
				metadataArray = new JSONArray(prefs.getString("genres", ""));
				break;
			default:
				break;
			}

			List<GameMetadata> metadataList = new LinkedList<GameMetadata>();
			int count = metadataArray.length();

			for (int i = 0; i < count; i++) {
				metadataList.add(new GameMetadata(metadataArray
						.getJSONObject(i)));
			}

			adapter = new GameMetadataAdapter(getActivity(),
					R.layout.metadata_item, metadataList);
			setListAdapter(adapter);
		} catch (JSONException e) {
			// A parse failure is only logged and adapter stays null, so afterTextChanged skips
			// filtering and the next onCreateView parses again.
			e.printStackTrace();
		}
	}

	private String getDataType() {
		String dataType = "";
		switch (getArguments().getInt("data")) {
		case 0:
			dataType = "consoles";
			break;
		case 1:
			dataType = "publishers";
			break;
		case 2:
			dataType = "genres";
			break;
		default:
			break;
		}

		return dataType;
	}

	@Override
	protected String getScreenName() {
		// For example, with argument 2 the screen name is the base name followed by "-genres".
		return super.getScreenName() + "-" + getDataType();
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (adapter != null) {
			// Passing this as the listener makes onFilterComplete run with the match count when
			// filtering ends, and that count toggles the add row.
			adapter.getFilter().filter(editable.toString(), this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Ignore
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is how the activity is checked. A failing cast is rethrown with a message
			// naming the required interface.
			listener = (MetadataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MetadataListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_item:
			GameMetadata metadata = new GameMetadata();
			// The typed entry gets id -1 and the current search text as its name, then goes to the
			// listener with the same data argument that a picked row uses.
			metadata.id = -1;
			EditText searchText = (EditText) this.getView().findViewById(
					R.id.searchTextView);
			metadata.name = searchText.getText().toString();
			listener.onMetadataReceived(metadata,
					getArguments().getInt("data"));
			this.getHostActivity()
					.getTracker()
					.sendEvent("ui_action", "button_press",
							"add_" + getDataType() + "-" + metadata.name, null);

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu is called at all; there the menu is cleared, so this
		// screen shows no action items.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// clear the menu so this fragment adds nothing to the actionbar
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_search_list,
				container, false);

		// The adapter outlives the view, so the list is parsed once per fragment instance. The add
		// row of every new view starts hidden until a filter finds no match.
		View addItem = rootView.findViewById(R.id.add_item);

		addItem.setVisibility(View.GONE);
		TextView itemTextView = (TextView) addItem
				.findViewById(R.id.textView1);
		itemTextView.setText(getResources().getString(R.string.add_item));
		if (adapter == null) {
			populateList();
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		// Cleared on detach so the fragment holds no reference to the old activity.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onFilterComplete(int count) {
		// count is the number of rows the filter left: 0 shows the add row, 1 or more hides it.
		this.getView().findViewById(R.id.add_item)
				.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GameMetadata item = adapter.getItem(position);
		// The id goes to the tracker as the event value, turned into a string and parsed back as a
		// long.
		this.getHostActivity()
				.getTracker()
				.sendEvent("ui_action", "button_press", "select_" + getDataType(),
						Long.parseLong("" + item.id));
		listener.onMetadataReceived(item,
				getArguments().getInt("data"));
	}

	@Override
	public void onPause() {

		super.onPause();

		EditText searchText = (EditText) this.getView().findViewById(
				R.id.searchTextView);
		// The watcher and click handler are removed here and added again in onResume, so no
		// filtering or adding happens while paused and a resume never attaches them twice.
		searchText.removeTextChangedListener(this);
		this.getView().findViewById(R.id.add_item).setOnClickListener(null);

	}

	@Override
	public void onResume() {
		super.onResume();

		EditText searchText = (EditText) this.getView().findViewById(
				R.id.searchTextView);
		searchText.addTextChangedListener(this);
		this.getView().findViewById(R.id.add_item).setOnClickListener(this);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Ignore
	}

}
