/*
 * Callbacks for a search field gaining focus (expand) or losing it.
 */
package com.briritia.widget;

public interface SearchExpandListener {
	void onSearchExpand();
	void onSearchCollapse();
}
