/*
 * Shows one token in detail. The "data" argument is decoded from JSON into a Token. Its badge name
 * fills the title through a format string, and its badge description fills the text below. Its
 * "medium" image is handed to an ImageLoader together with a placeholder bitmap decoded from
 * resources.
 */
package com.briritia.tokens;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briritia.R;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.model.Token;
import com.briritia.network.ImageLoader;

public class TokenDetailFragment extends BririTiaFragment {

	private ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_token_details, container, false);

		Token token = new Gson().fromJson(getArguments().getString("data"), Token.class);
		((TextView) view.findViewById(R.id.tv_token_title)).setText(String.format(
				getString(R.string.tokens_name_format), token.badge.name));
		((TextView) view.findViewById(R.id.tv_token_description)).setText(token.badge.description);

		imageLoader = new ImageLoader(getResources());
		imageLoader.displayImage(token.getImage("medium"), (ImageView) view.findViewById(R.id.image_token),

		BitmapFactory.decodeResource(getResources(), R.drawable.dashed_place_holder_lrg));

		return view;
	}

}
