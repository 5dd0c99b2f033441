// Stand-in for the Facebook SDK 3 (sign-in service, not served): why a Graph request failed.
package com.facebook;

/**
 * Carries only a message, unlike the SDK's error, which also has error codes and types.
 */
public class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
