/*
 * Implemented by whatever shows progress while a sign-in starts.
 */
package com.briritia.twitter;

public interface Dismissable {
	/**
	 * Called when a started sign-in no longer needs its progress shown.
	 */
	public void dismiss();
}
