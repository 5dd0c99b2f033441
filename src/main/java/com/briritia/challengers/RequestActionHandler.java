/*
 * Handles the server answer to accepting or declining a friend request. On success it removes the
 * fragment's selectedRequest, shrinks the list to the rows that remain, and shows the placeholder
 * image once none are left. Either outcome stops the action bar spinner.
 */
package com.briritia.challengers;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.HTTPSimpleRequest.HTTPSimpleResponse;
import com.briritia.util.DisplayUtil;

class RequestActionHandler extends ApiCallback<HTTPSimpleResponse> {
	final ChallengersFragment fragment;

	RequestActionHandler(ChallengersFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onRequestRemoved(HTTPSimpleResponse response) {
		fragment.requestsAdapter.remove(fragment.selectedRequest);
		fragment.requestsAdapter.notifyDataSetChanged();
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);

		// update height
		LayoutParams layoutParams = fragment.requestsList.getLayoutParams();
		// Height follows the remaining count: going from 2 rows to 1 drops it from 164 dp to 82
		// dp, and removing the last row makes it 0.
		layoutParams.height = (fragment.requests.size() * DisplayUtil.dpToPx(82, fragment
				.getActivity()));
		fragment.requestsList.setLayoutParams(layoutParams);
		fragment.requestsList.setVisibility(View.VISIBLE);
		fragment.requestsList.invalidate();
		if (fragment.requestsAdapter.isEmpty()) {
			fragment.getView().findViewById(R.id.img_requests)
					.setVisibility(View.VISIBLE);
			fragment.getView().findViewById(R.id.img_requests).invalidate();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onResponse(HTTPSimpleResponse response) {
		onRequestRemoved(response);
	}
}
