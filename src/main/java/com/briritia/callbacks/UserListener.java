/*
 * Refreshable listener told of user changes (with pending flag and status), saved profiles and
 * sign-ups.
 */
package com.briritia.callbacks;

import com.briritia.model.User;

public interface UserListener extends Refreshable {
    public void onUserChanged(User user, boolean pending, String status);
    public void onProfileSaved(User user);
    public void onSignedUp(User user);
}
