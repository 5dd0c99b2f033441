package com.briritia.adapter;

import android.widget.Filter;

import com.briritia.BririTiaApplication;
import com.briritia.model.User;

import java.util.List;

class UserFilter extends Filter {
    final UserAdapter adapter;

    UserFilter(UserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Cancels queued requests tagged with this adapter before a new search starts.
        BririTiaApplication.getInstance().getRequestQueue().cancelAll(adapter);
        FilterResults results = new FilterResults();
        String keyword = constraint == null ? "" : constraint.toString().trim();
        // Keywords of 3 or fewer trimmed characters search nothing and empty the list.
        if (keyword.length() > 3) {
            // make call to the API analyze the keyword
            List<User> searchResults = BririTiaApplication.getApiClient().findUserFriends(keyword, adapter);
            adapter.users.clear();
            adapter.users.addAll(searchResults);
        } else {
            adapter.users.clear();
        }
        // The results point at the adapter's own list, and publishResults only notifies.
        results.values = adapter.users;
        results.count = adapter.users.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.notifyDataSetChanged();
    }
}
