// Stand-in for the Facebook SDK 3 (sign-in service, not served): the sign-in session; it opens only for a user a test signed in with signIn.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;
	private static Long signedInId;
	private static String signedInName;
	private static long[] signedInFriends = new long[0];

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Date expirationDate;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	// The user this session was opened for; requests answer from it.
	Long userId;
	String userName;
	long[] friendIds;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	/**
	 * The context is ignored here, where the SDK reads the app id and the cached token from it.
	 */
	public Session(Context context) {
	}

	/**
	 * Test hook: the Facebook user who accepts the next login, with his friends' ids (a null id
	 * signs nobody in). The active session is dropped, so the next one starts unopened.
	 */
	public static void signIn(Long id, String name, long... friendIds) {
		signedInId = id;
		signedInName = name;
		signedInFriends = friendIds == null ? new long[0] : friendIds.clone();
		activeSession = null;
	}

	public static Session getActiveSession() {
		if (activeSession == null) {
			activeSession = new Session(null);
		}
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		// The stand-in keeps its session in memory only.
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final Date getExpirationDate() {
		return expirationDate;
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public final void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Only a new session opens: for the signed-in user, else the login fails. */
	public final void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		// A session that is already open or closed just returns here, after taking the callback;
		// the SDK throws UnsupportedOperationException.
		if (state != SessionState.CREATED) {
			return;
		}
		// No login screen is shown and the OpenRequest's fragment is unused, so the session opens
		// or fails at once.
		if (signedInId == null) {
			changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook user is signed in"));
			return;
		}
		userId = signedInId;
		userName = signedInName;
		friendIds = signedInFriends.clone();
		accessToken = UUID.randomUUID().toString();
		expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
		changeState(SessionState.OPENED, null);
	}

	/** The signed-in user grants what is asked; a session that is not open grants nothing. */
	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		// A session that is not open gets nothing here, where the SDK throws
		// UnsupportedOperationException; no permission dialog is ever shown.
		if (!isOpened()) {
			return;
		}
		for (String permission : newPermissionsRequest.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		changeState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The stand-in starts no login activity, so no result belongs to it.
		return false;
	}

	public final void closeAndClearTokenInformation() {
		accessToken = null;
		expirationDate = null;
		permissions.clear();
		if (!isClosed()) {
			changeState(SessionState.CLOSED, null);
		}
	}

	private void changeState(final SessionState newState, final Exception exception) {
		state = newState;
		Handler mainHandler = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
