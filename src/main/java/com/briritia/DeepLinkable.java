package com.briritia;

/**
 * Contract for a screen that may be opened by a deep link, exposing its OAuth verifier and link.
 */
public interface DeepLinkable {

	public boolean isDeepLinkable();
	
	public String consumeOauthVerifier();
	
	public String getDeepLink();
	
}
