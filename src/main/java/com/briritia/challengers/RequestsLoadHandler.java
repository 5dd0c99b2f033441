/*
 * Handles the friend requests load started in onStart. The response replaces the fragment's
 * requests list. When the list is empty the placeholder image is shown; otherwise the list is
 * sized to 82 dp per row and shown. An error only hides the loader.
 */
package com.briritia.challengers;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.FriendRequest;
import com.briritia.util.DisplayUtil;

import java.util.List;

class RequestsLoadHandler extends ApiCallback<List<FriendRequest>> {

	final ChallengersFragment fragment;

	RequestsLoadHandler(ChallengersFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void showRequests(List<FriendRequest> list) {
		// hide loading
		fragment.getView().findViewById(R.id.ll_loading_requests)
				.setVisibility(View.GONE);
		// Clearing first means a repeated load, as on every onStart, replaces the rows instead of
		// appending to them.
		fragment.requests.clear();
		fragment.requests.addAll(list);
		fragment.requestsAdapter.notifyDataSetChanged();
		if (fragment.requestsAdapter.isEmpty()) {
			fragment.getView().findViewById(R.id.img_requests)
					.setVisibility(View.VISIBLE);
		} else {
			// update height
			LayoutParams layoutParams = fragment.requestsList.getLayoutParams();

			layoutParams.height = (fragment.requests.size() * DisplayUtil.dpToPx(82, fragment
					.getActivity()));
			fragment.requestsList.setLayoutParams(layoutParams);
			fragment.requestsList.setVisibility(View.VISIBLE);
			fragment.requestsList.invalidate();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// hide loading
		fragment.getView().findViewById(R.id.ll_loading_requests)
				.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(List<FriendRequest> requests) {
		showRequests(requests);
	}
}
