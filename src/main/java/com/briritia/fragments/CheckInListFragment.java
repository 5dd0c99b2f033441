/*
 * Shows check-ins chosen by the "type" argument, a CheckInQueryType name, with "data" holding
 * either a JSON User or an int id. Each start shows the progress indicator and sends a request
 * tagged with this fragment; CheckInListCallback fills checkIns and hides the indicator, and
 * onStop cancels requests with that tag. Tapping a row sends a tracker event and asks the host to
 * show that check-in.
 */
package com.briritia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.adapter.CheckInAdapter;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;
import com.briritia.model.User;

import java.util.LinkedList;
import java.util.List;

public class CheckInListFragment extends BririTiaListFragment{
	LinkedList<CheckIn> checkIns;
	/**
	 * Created with the fragment, before checkIns exists; it reaches checkIns and the adapter
	 * through the fragment.
	 */
	private ApiCallback<List<CheckIn>> checkInCallback = new CheckInListCallback(this);

	private void loadCheckIns(){
		Gson gson = new Gson();
		getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
		// The adapter and list are created once. On later starts the same list is kept, and the
		// callback refills it.
		if (getListAdapter() == null) {
			checkIns = new LinkedList<CheckIn>();
			setListAdapter(new CheckInAdapter(getActivity(), R.layout.activity_item, checkIns));
		}
		// A missing or unknown type name makes valueOf throw.
		switch (CheckInQueryType.valueOf(getArguments().getString("type"))) {
			case user_activity:
				User user = gson.fromJson(getArguments().getString("data"), User.class);
				getHostActivity().getSupportActionBar().setTitle(user.name);
				BririTiaApplication.getApiClient().getUserCheckIns(user.id, checkInCallback, this);
				break;
			// The four game query kinds share one call, which receives the type string unchanged.
			case total:
			case current:
			case friends:
			case self:
				BririTiaApplication.getApiClient().getGameCheckIns(getArguments().getInt("data"),
					getArguments().getString("type"), checkInCallback, this);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected String getScreenName() {
		// With type "friends" this gives the class name followed by "-friends", so each list kind
		// is tracked as its own screen.
		return super.getScreenName() + "-" + getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_checkin_list, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		CheckIn checkIn = ((CheckIn) getListAdapter().getItem(position));
		getHostActivity().getTracker().sendEvent("ui_action",
			"button_press", "check_in_list_item", Long.parseLong("" + checkIn.id));
		getHostActivity().showCheckIn(checkIn);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		loadCheckIns();
	}
	
	@Override
	public void onStop() {
		getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		// Cancels pending requests tagged with this fragment, so no callback refills the list
		// after stop.
		BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
		super.onStop();
	}
	
	
}
