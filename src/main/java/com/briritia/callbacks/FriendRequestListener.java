/*
 * Callbacks telling a listener that a friend request was accepted or declined.
 */
package com.briritia.callbacks;

import com.briritia.model.FriendRequest;

public interface FriendRequestListener {
	public void onRequestAccepted(FriendRequest request);
	public void onRequestDeclined(FriendRequest request);
}
