/*
 * Shows the outcome of a submitted check-in, parsed from the JSON in the "data" argument. It shows
 * the check-in message, the ownership text, medium boxart, the first earned token if there is one,
 * and the points. The single button pops the back stack. Its click listener is looked up through
 * getView, attached in onResume and removed in onPause.
 */
package com.briritia.checkin;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briritia.R;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.model.CheckIn;
import com.briritia.network.ImageLoader;

public class CheckInResponseFragment extends BririTiaFragment implements View.OnClickListener
{

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(
		    R.layout.fragment_checkin_response, container, false);
		Gson gson = new Gson();
		// Parsed once while the view is built and not stored, so nothing else in the fragment
		// reads it.
		CheckIn checkIn = gson.fromJson(getArguments().getString("data"), CheckIn.class);
		final TextView messageView = (TextView) rootView.findViewById(R.id.tv_1);
        messageView.setText(checkIn.checkin_message);
		final TextView ownershipView = (TextView) rootView.findViewById(R.id.tv_2);
        ownershipView.setText(checkIn.pwnership);

        ImageLoader imageLoader = new ImageLoader(getResources());
        ImageView boxart = (ImageView) rootView.findViewById(R.id.boxart);
        imageLoader.displayImage(checkIn.game.getBoxartURL("medium"),
        		boxart, BitmapFactory.decodeResource(getResources(), R.drawable.boxart_plastic));

        // Only the first token is named. With an empty token list, the token text and its image
        // are both hidden.
        if(checkIn.tokens.size() > 0) {
    		final TextView tokenView = (TextView) rootView.findViewById(R.id.tv_3);
            tokenView.setText(String.format(getString(R.string.checkin_response_token_format), checkIn.tokens.get(0).name));
        } else {
            rootView.findViewById(R.id.tv_3).setVisibility(View.GONE);
            rootView.findViewById(R.id.ImageView03).setVisibility(View.GONE);
        }

		final TextView pointsView = (TextView) rootView.findViewById(R.id.tv_points);
        pointsView.setText(String.format(getString(R.string.checkin_response_points_format),
                checkIn.checkin_points));
		return rootView;
	}

	@Override
	public void onPause() {
		// Looked up again from the current view each time rather than kept in a field.
		Button playOnButton = (Button) getView().findViewById(R.id.button1);
		playOnButton.setOnClickListener(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		Button playOnButton = (Button) getView().findViewById(R.id.button1);
		playOnButton.setOnClickListener(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		getHostActivity().getTracker().sendEvent("ui_action", "button_press", "play_on", null);
		// Returns to the screen below this one on the back stack.
		getFragmentManager().popBackStack();
	}
}
