package com.briritia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.adapter.CheckInAdapter;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.HTTPSimpleRequest.HTTPSimpleResponse;
import com.briritia.fragments.BririTiaListFragment;
import com.briritia.model.CheckIn;
import com.briritia.widget.LoadMoreListView;
import com.briritia.widget.LoadMoreListener;

import java.util.LinkedList;
import java.util.List;

/**
 * A list fragment that displays a list of all activity
 */
public class ActivityFragment extends BririTiaListFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemLongClickListener, LoadMoreListener {

	LoadMoreListView listView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * the list of activities
	 */
	LinkedList<CheckIn> checkIns;
	/**
	 * The adapter to map the activities to the container
	 */
	CheckInAdapter adapter;

	/**
	 * The current page for our paginator
	 */
	int page;

	/**
	 * Flag to keep track if the first load can be done. This will be used to
	 * keep the actionbar progress bar visible until the initial load of data is
	 * complete.
	 */
	boolean initialLoad;

	/**
	 * The currently selected activity
	 */
	CheckIn selectedCheckIn;

	/**
	 * Non-null while the contextual mode is open; ActionModeCallback clears it.
	 */
	android.support.v7.view.ActionMode actionMode;

	/**
	 * 0 means not yet read.
	 */
	private int cachedUserId;

	AdapterView.OnItemClickListener itemClickListener = new ActivityItemClickListener(
			this);
	ApiCallback<List<CheckIn>> firstPageCallback = new ActivityRefreshCallback(
			this);
	ApiCallback<List<CheckIn>> nextPageCallback = new ActivityLoadMoreCallback(
			this);

	/**
	 * This callback will be used to handle check ins that have been added
	 * using the quick check in button.
	 */
	protected ApiCallback<CheckIn> checkInCallback = new CheckInCallback(
			this);

	/**
	 * The callback for the delete action. This will re-render the activity
	 * after something was deleted
	 */
	protected ApiCallback<HTTPSimpleResponse> deleteCallback = new DeleteCallback(
			this);

	private android.support.v7.view.ActionMode.Callback actionModeCallback = new ActionModeCallback(
			this);

	/**
	 * Use this method to actually make a request to the server to fetch the
	 * list of activity data
	 * 
	 * @param page
	 *            the page to load
	 */
	private void loadActivities(int page) {
		// Cancels everything tagged "ActivityFragment" before requesting, so an earlier response
		// is not delivered on top of this one. This also cancels a pending quick check-in, which
		// uses the same tag.
		BririTiaApplication.getInstance().getRequestQueue()
				.cancelAll("ActivityFragment");
		// Page 1 goes to the refresh callback, which replaces the list. Later pages are appended.
		if (page == 1) {
			BririTiaApplication
					.getApiClient()
					.getRecentActivity(page,
							firstPageCallback, "ActivityFragment");
		} else {
			BririTiaApplication
					.getApiClient()
					.getRecentActivity(page, nextPageCallback, "ActivityFragment");
		}
	}

	/**
	 * Use this method to display the check in data
	 * 
	 * @param checkIns
	 *            a list of check ins to display
	 */
	void showCheckIns(List<CheckIn> checkIns) {
		// notify adapter that the data set has changed
		// Appends only; a refresh clears the list before calling this.
		this.checkIns.addAll(checkIns);
		adapter.notifyDataSetChanged();

		// if we don't have any checkin, show the placeholder
		if (this.checkIns.size() > 0) {
			this.getHostActivity().hideNoFriendsIcon();
			refreshLayout.setBackgroundColor(Color.BLACK);
		} else {
			refreshLayout.setBackgroundResource(R.drawable.activity_bg);
			this.getHostActivity().showNoFriendsIcon();
		}
	}

	/**
	 * Get the user id, either from cache or from shared settings
	 * 
	 * @return the id of the current user
	 */
	final int getUserId() {
		// A missing id reads as 0 and is not treated as cached, so preferences are read again on
		// the next call.
		if (cachedUserId > 0) {
			return cachedUserId;
		} else {
			SharedPreferences prefs = this.getActivity()
					.getSharedPreferences(
							this.getResources().getString(
									R.string.preferences),
							Context.MODE_PRIVATE);
			cachedUserId = prefs.getInt("id", 0);
			return cachedUserId;
		}

	}

	@Override
	public void onLoadMore() {
		// The page number advances only in ActivityLoadMoreCallback on success, so a failed load
		// asks for the same page next time.
		refreshLayout.setRefreshing(false);
		loadActivities(page + 1);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadActivities(page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_activity, container, false);
		listView = (LoadMoreListView) rootView.findViewById(android.R.id.list);
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_layout);

		// set the colors
		refreshLayout.setColorSchemeResources(R.color.Theme_BririTia_ProgressBar1,
				R.color.Theme_BririTia_ProgressBar2,
				R.color.Theme_BririTia_ProgressBar3,
				R.color.Theme_BririTia_ProgressBar4);

		// The list and adapter survive view recreation, so loaded check-ins remain when the view
		// is rebuilt.
		if (checkIns == null) {
			checkIns = new LinkedList<CheckIn>();
			adapter = new CheckInAdapter(this.getActivity(),
					R.layout.activity_item, checkIns);
		}

		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(
				R.drawable.activitydivider));

		return rootView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// the pagination footer has no check-in to act on
		if (position >= checkIns.size()) {
			return false;
		}
		selectedCheckIn = adapter.getItem(position);
		// selectedCheckIn must be set first, because ActionModeCallback reads it while building
		// the menu.
		actionMode = getHostActivity().startSupportActionMode(actionModeCallback);
		actionMode.setTitle(getString(R.string.quick_checkin));
		actionMode.setSubtitle(selectedCheckIn.game.name);
		view.setSelected(true);
		return true;
	}

	@Override
	public void onPause() {

		if (actionMode != null) {
			actionMode.finish();
		}

		// The listeners added in onResume are removed, so a paused fragment reacts to no input.
		listView.setOnItemClickListener(null);
		refreshLayout.setOnRefreshListener(null);
		listView.setOnItemLongClickListener(null);
		listView.setOnLoadMoreListener(null);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(this);
		listView.setOnLoadMoreListener(this);
	}

	@Override
	public void onStart() {
		this.getHostActivity().getSupportActionBar().setTitle(null);
		this.getHostActivity()
				.getSupportActionBar()
				.setTitle(this.getActivity().getResources()
						.getString(R.string.title_activity_fragment));

		// if the checkin list was already loaded, just show the refreshing
		// symbol
		if (checkIns.size() == 0) {
			initialLoad = true;
			this.getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
		} else {
			initialLoad = false;
			refreshLayout.setRefreshing(true);
		}

		// Page 1 is always reloaded on start, replacing the list.
		page = 1;
		loadActivities(page);

		super.onStart();
	}

	@Override
	public void onStop() {
		this.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		// cancel all requests currently in the queue for this fragment
		BririTiaApplication.getInstance().getRequestQueue()
				.cancelAll("ActivityFragment");
		super.onStop();
	}

}
