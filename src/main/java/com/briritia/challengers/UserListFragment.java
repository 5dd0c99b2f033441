/*
 * Lists the friends of the user whose id arrives in the "data" argument and opens a user's profile
 * on tap. The list object lives from onCreateView to onDestroy. onStart wraps it in an adapter and
 * requests the friends, and UserListListener refills the same list in place when the reply comes.
 */
package com.briritia.challengers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.adapter.UserListAdapter;
import com.briritia.api.ApiCallback;
import com.briritia.fragments.BririTiaListFragment;
import com.briritia.model.FriendRequest;
import com.briritia.model.User;

import java.util.LinkedList;
import java.util.List;

public class UserListFragment extends BririTiaListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_users, container, false);
		users = new LinkedList<User>();
		return result;
	}

	@Override
	public void onDestroy() {
		users = null;
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		User u = (User)getListAdapter().getItem(position);
		// The user id goes through a string to become the long event value.
		getHostActivity().getTracker().sendEvent("ui_action", "button_press", "users_list_item", Long.parseLong("" + u.id));
		getHostActivity().showUser(u);
	}

	@Override
	public void onStart() {
		getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
		BririTiaApplication.getApiClient().getFriends(getArguments().getInt("data"), friendsListener, this);
		// The adapter wraps users itself, so UserListListener can refill that list and only needs
		// to notify.
		setListAdapter(new UserListAdapter(getActivity(), R.layout.user_item, users));
		getHostActivity().getSupportActionBar().setTitle(this.getArguments().getString("title"));
		super.onStart();
	}

	@Override
	public void onStop() {
		getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
		// Drops pending requests tagged with this fragment, so a late reply does not touch a
		// stopped list.
		BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
		super.onStop();
	}

	List<User> users;

	private ApiCallback<List<FriendRequest>> friendsListener = new UserListListener(this);

}
