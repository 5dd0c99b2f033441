/*
 * Per-product install path stored in a private SharedPreferences file keyed by product id.
 * forProduct reads the saved value, setPath changes only the in-memory value, and save writes it
 * back.
 */
package com.urbanairship.iap;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.Airship;

/**
 * Keeps the install path of a product's content across runs.
 */
public class PathStore {
    private final String productId;
    private String path;

    private PathStore(String productId) {
        this.productId = productId;
    }

    public static PathStore forProduct(String productId) {
        PathStore store = new PathStore(productId);
        // Null when nothing was saved for this id.
        store.path = preferences().getString(productId, null);
        return store;
    }

    private static SharedPreferences preferences() {
        return Airship.shared().getApplicationContext()
                .getSharedPreferences("com.urbanairship.iap.paths", Context.MODE_PRIVATE);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void save() {
        // apply writes in the background; putString with a null path removes the key.
        preferences().edit().putString(productId, path).apply();
    }
}
