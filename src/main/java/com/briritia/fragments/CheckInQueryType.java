/*
 * Query kinds a check-in list can show, chosen by name.
 */
package com.briritia.fragments;

public enum CheckInQueryType {
	user_activity, total, friends, self, current
}
