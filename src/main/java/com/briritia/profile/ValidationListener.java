/*
 * Receives the result code of an availability check, on the main thread.
 */
package com.briritia.profile;

public interface ValidationListener {
    public void onCheckResult(final int result);
}
