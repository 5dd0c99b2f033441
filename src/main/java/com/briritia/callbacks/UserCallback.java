/*
 * Callback invoked with a User once that user has been loaded.
 */
package com.briritia.callbacks;

import com.briritia.model.User;

public interface UserCallback {
	public void onUserLoaded(User user);
}
