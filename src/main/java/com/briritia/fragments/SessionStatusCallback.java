/*
 * Routes session state changes to the fragment's hooks, using pendingLogin and pendingPublish to
 * tell a login or permission request from other opens.
 */
package com.briritia.fragments;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {
	final FacebookLoginFragment fragment;
	
	SessionStatusCallback(FacebookLoginFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			if (fragment.pendingLogin) {
				fragment.pendingLogin = false;
				// A login lacking a write permission asks for it; the following open takes the
				// last branch, since pendingLogin is now false.
				if (!fragment.hasPublishPermissions()){
					fragment.requestPublishPermissions();
				} else {
					fragment.onSessionStateChanged();
				}
			} else if (fragment.pendingPublish) {
				fragment.pendingPublish = false;
				if (fragment.hasPublishPermissions()) {
					fragment.onPublishPermissionGranted();
				}
			} else {
				fragment.onSessionStateChanged();
			}
		} else if (state.isClosed()) {
			fragment.onSessionStateChanged();
			// A failed login also replaces the session with a fresh one so a later open can start
			// over.
			if (state.compareTo(SessionState.CLOSED_LOGIN_FAILED) == 0) {
				session.closeAndClearTokenInformation();
				Session.setActiveSession(new Session(fragment.getActivity()));
			}
		}
	}
}
