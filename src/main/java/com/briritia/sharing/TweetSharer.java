/*
 * Builds a check-in's share text by formatting the game name into messageFormat, then appending a
 * space and each earned token formatted into tokenFormat. The same text goes to either target or
 * to both.
 */
package com.briritia.sharing;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.briritia.model.CheckIn;
import com.briritia.model.Token;

/**
 * Posts check-ins and invites to Twitter (statuses/update, signed with the user's token) and
 * check-ins to the Facebook feed of the active session. Posts run in the background and nothing
 * is reported back.
 */
public class TweetSharer {

	private final String messageFormat;
	private final String tokenFormat;

	/**
	 * messageFormat takes the game name, tokenFormat the name of a token the check-in earned.
	 */
	public TweetSharer(String messageFormat, String tokenFormat) {
		this.messageFormat = messageFormat;
		this.tokenFormat = tokenFormat;
	}

	/**
	 * token is the access token response stored at sign-in (see TwitterAuthManager).
	 */
	public void tweet(String message, String token) {
		new StatusUpdateTask(token).execute(message);
	}

	public void shareCheckIn(CheckIn checkIn, String twitterToken, boolean toTwitter,
			boolean toFacebook) {
		// With messageFormat "Playing %s" and tokenFormat "#%s", the game Chess with tokens A and
		// B gives "Playing Chess #A #B".
		StringBuilder message = new StringBuilder(String.format(messageFormat, checkIn.game.name));
		// tokens must not be null; an empty list leaves just the formatted game message.
		for (Token token : checkIn.tokens) {
			message.append(' ').append(String.format(tokenFormat, token.name));
		}
		if (toTwitter) {
			tweet(message.toString(), twitterToken);
		}
		if (toFacebook) {
			Bundle params = new Bundle();
			params.putString("message", message.toString());
			// Sends a single request, as an asynchronous batch with a null callback, to the feed
			// of the active session's user.
			Request.executeBatchAsync(new Request(Session.getActiveSession(), "me/feed", params,
					HttpMethod.POST, null));
		}
	}

}
