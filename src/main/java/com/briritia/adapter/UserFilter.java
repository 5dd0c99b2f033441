package com.briritia.adapter;

import android.widget.Filter;

import com.briritia.BririTiaApplication;
import com.briritia.model.User;

import java.util.ArrayList;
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
        List<User> found = new ArrayList<User>();
        if (keyword.length() > 3) {
            // make call to the API analyze the keyword
            List<User> searchResults = BririTiaApplication.getApiClient().findUserFriends(keyword, adapter);
            // a failed search gives null
            if (searchResults != null) {
                found.addAll(searchResults);
            }
        }
        // The results are a list of their own; publishResults, on the UI thread, refills the
        // adapter's list with them.
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.users.clear();
        adapter.users.addAll((List<User>) results.values);
        adapter.notifyDataSetChanged();
    }
}
