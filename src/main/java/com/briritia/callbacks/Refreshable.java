/*
 * Single-method contract for objects that can be told to refresh themselves.
 */
package com.briritia.callbacks;

public interface Refreshable {
	public void refresh();
}
