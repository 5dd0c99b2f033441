/*
 * Handles the delayed filter messages from SearchTextView, calling filterNow with the message's
 * text and arg1 on the looper of the thread that created it.
 */
package com.briritia.widget;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {
    final SearchTextView searchView;

    SearchHandler(SearchTextView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void handleMessage(Message msg) {
        searchView.filterNow((CharSequence) msg.obj, msg.arg1);
    }
}
