/*
 * ListFragment counterpart of BririTiaFragment: it keeps the host as a BririTiaActivity between
 * onAttach and onDetach and reports getScreenName() with the host's tracker to
 * TrackerUtils.setScreenName on each start.
 */
package com.briritia.fragments;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.briritia.BririTiaActivity;
import com.briritia.analytics.TrackerUtils;

public class BririTiaListFragment extends ListFragment {
	private BririTiaActivity activity;
	/**
	 * Full runtime class name by default; subclasses may append detail, as CheckInListFragment
	 * does.
	 */
	protected String getScreenName() {
		return getClass().getName();
	}
	
	public BririTiaActivity getHostActivity() {
		return activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host must be an BririTiaActivity; any other host fails at attach.
			this.activity = (BririTiaActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
				activity.toString() + " must extend BririTiaActivity");
		}
	}
	
	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public void onStart() {
		TrackerUtils.setScreenName(activity.getTracker(), getScreenName());
		super.onStart();
	}
}
