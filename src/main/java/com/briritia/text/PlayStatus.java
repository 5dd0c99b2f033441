/*
 * Picks the status word by comparing a check-in's age with one hour.
 */
package com.briritia.text;

import android.text.format.DateUtils;

/**
 * The verb shown after a player's name for a check-in.
 */
public class PlayStatus {

	/**
	 * A check-in made within the last hour counts as still playing.
	 */
	public static String getPlayStatus(long createdAt, long now) {
		// Created 59 minutes before now gives IS PLAYING; exactly 60 minutes gives PLAYED.
		return (now - createdAt < DateUtils.HOUR_IN_MILLIS) ? "IS PLAYING" : "PLAYED";
	}

}
