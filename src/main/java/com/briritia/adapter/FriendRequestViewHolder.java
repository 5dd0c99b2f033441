/*
 * Caches one friend-request row's views and the FriendRequest it currently shows;
 * FriendRequestAdapter stores it as the row's tag, rewrites request on each getView and reads it
 * back in onClick.
 */
package com.briritia.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritia.model.FriendRequest;

class FriendRequestViewHolder {
    final FriendRequestAdapter adapter;
    public RelativeLayout container;
    public LinearLayout textContainer;
    public TextView nameView;
    public TextView usernameView;
    public ImageView avatarView;
    public Button approveButton;
    public Button denyButton;
    public FriendRequest request;

    FriendRequestViewHolder(FriendRequestAdapter adapter) {
        this.adapter = adapter;
    }
}
