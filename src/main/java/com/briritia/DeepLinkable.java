package com.briritia;

/**
 * Contract for a screen that may be opened by a deep link, exposing its title and link.
 */
public interface DeepLinkable {

	public boolean isDeepLinkable();
	
	public String getTitle();
	
	public String getDeepLink();
	
}
