/*
 * Searches games by the typed text on the filter's worker thread and rewrites SearchGameAdapter's
 * shared list in place, with the placeholder first; publishResults only notifies the adapter.
 */
package com.briritia.adapter;

import android.widget.Filter;

import com.briritia.BririTiaApplication;
import com.briritia.model.Game;

import java.util.ArrayList;
import java.util.List;

class SearchGameFilter extends Filter {
    final SearchGameAdapter adapter;

    SearchGameFilter(SearchGameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String keyword = constraint == null ? "" : constraint.toString().trim();
        // Needs at least four characters after trimming: "mario" searches, while "zel" or an empty
        // query resets the list to just the placeholder.
        if (keyword.length() > 3) {
            // make call to the API analyze the keyword
            List<Game> searchResults = BririTiaApplication.getApiClient().searchGames(keyword, adapter);
            List<Game> newValues = new ArrayList<Game>();
            newValues.add(0, adapter.placeholderGame);
            newValues.addAll(searchResults);
            // The list is swapped under its own lock, which getView also takes.
            synchronized (adapter.items) {
                adapter.items.clear();
                adapter.items.addAll(newValues);
            }
        } else {
            synchronized (adapter.items) {
                adapter.items.clear();
                adapter.items.add(0, adapter.placeholderGame);
            }
        }
        // results points at the adapter's own list, and publishResults does not read it.
        results.values = adapter.items;
        results.count = adapter.items.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.notifyDataSetChanged();
    }
}
