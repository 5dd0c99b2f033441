/*
 * Abstract hooks for success, progress and failure; subclasses implement all three.
 */
package com.urbanairship.util;

public abstract class Callback {
    public abstract void onSuccess();

    public abstract void onProgress(int progress);

    public abstract void onFailure(Exception ex);
}
