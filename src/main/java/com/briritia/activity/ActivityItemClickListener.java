package com.briritia.activity;

import android.view.View;
import android.widget.AdapterView;

import com.briritia.model.CheckIn;

/**
 * Opens the tapped check-in, sending its id as the tracking value.
 */
class ActivityItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityFragment fragment;

	ActivityItemClickListener(ActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// if this is the pagination button, do not attempt to open
		// the final check in
		if (position < fragment.checkIns.size()) {
			CheckIn checkIn = fragment.checkIns.get(position);
			fragment.getHostActivity()
					.getTracker()
					.sendEvent("ui_action", "button_press", "activity_item",
							Long.parseLong("" + checkIn.id));
			fragment.getHostActivity().showCheckIn(checkIn);
		}
	}
}
