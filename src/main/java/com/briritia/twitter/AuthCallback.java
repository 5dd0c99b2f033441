/*
 * Receives the outcome Bundle of the Twitter access-token step.
 */
package com.briritia.twitter;

import android.os.Bundle;

public interface AuthCallback {
	/**
	 * Result of a Twitter sign-in: "response" (the token) and "user_id", or "error".
	 */
	public void onComplete(Bundle values);
}
