/*
 * Receives the token list for TokenListFragment. A reply replaces the fragment's tokens in place,
 * so the adapter sees the same list, then notifies the adapter and hides the progress; an error
 * only hides the progress.
 */
package com.briritia.tokens;

import com.android.volley.VolleyError;
import com.briritia.api.ApiCallback;
import com.briritia.model.Token;

import java.util.List;

class TokenListListener extends ApiCallback<List<Token>> {

	final TokenListFragment fragment; 
	
	TokenListListener(TokenListFragment fragment){
		this.fragment = fragment;
	}
	
	public void onTokensLoaded(List<Token> response){
		fragment.tokens.clear();
		fragment.tokens.addAll(response);
		fragment.adapter.notifyDataSetChanged();						
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onResponse(List<Token> response) {
		onTokensLoaded(response);
	}
	
}
