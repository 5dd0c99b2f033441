/*
 * The statuses a StoreEvent can carry; load sends LOADED.
 */
package com.urbanairship.iap;

public enum StoreStatus {
    LOADED
}
