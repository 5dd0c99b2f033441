// Stand-in for the Facebook SDK 3 (sign-in service, not served): the Graph request methods.
package com.facebook;

/**
 * This stub has no DELETE, which the SDK's enum also has.
 */
public enum HttpMethod {
	GET,
	POST
}
