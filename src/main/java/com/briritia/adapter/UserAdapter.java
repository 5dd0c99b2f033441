/*
 * Keeps the list it was given, so UserFilter can clear it, refill it with friend search results
 * and then redraw through notifyDataSetChanged.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.widget.Filter;

import com.briritia.model.User;

import java.util.List;

public class UserAdapter extends UserListAdapter {
    List<User> users;
    public UserAdapter(Activity context, int layoutId, List<User> objects) {
        super(context, layoutId, objects);
        this.users = objects;
    }

    @Override
    public Filter getFilter() {
        return new UserFilter(this);
    }
}
