/*
 * Shows a user's tokens in a grid and opens one when it is tapped. Each start decodes the "data"
 * argument as a User, turns on the indeterminate progress and requests that user's tokens.
 * TokenListListener then fills the shared tokens list and refreshes the adapter. onStop turns the
 * progress off and cancels requests tagged with this fragment.
 */
package com.briritia.tokens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.adapter.TokenAdapter;
import com.briritia.api.ApiCallback;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.model.Token;
import com.briritia.model.User;

import java.util.LinkedList;
import java.util.List;

public class TokenListFragment extends BririTiaFragment implements AdapterView.OnItemClickListener {

	/**
	 * Backing list of the adapter; TokenListListener replaces its contents on every load.
	 */
	List<Token> 	tokens;
	TokenAdapter 	adapter; 
	private GridView 		gridView;
	
	private ApiCallback<List<Token>> tokensCallback = new TokenListListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tokens, container, false);
		// A new list is made for each view, so the adapter and the listener work on the same list.
		tokens = new LinkedList<Token>();
		adapter = new TokenAdapter(getActivity(), R.layout.token_item, tokens);
		gridView = (GridView) view.findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroyView() {
		gridView = null;
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Token token = adapter.getItem(position);
		// The token id passes through its string form to become the event's long value.
		getHostActivity().getTracker().sendEvent("ui_action", "button_press", "tokens_list_item", Long.parseLong(""+token.id));
		getHostActivity().showToken(token);
	}

	@Override
	public void onPause() {
		gridView.setOnItemClickListener(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
		User user = new Gson().fromJson(getArguments().getString("data"), User.class);
		BririTiaApplication.getApiClient().getTokens(user.id, tokensCallback, this);

		// Without a name, the action bar title is left as it was.
		if (user.name != null)
			getHostActivity().getSupportActionBar().setTitle(String.format(getString(R.string.tokens_title), user.name));

		super.onStart();
	}

	@Override
	public void onStop() {
		getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
		super.onStop();
	}

}
