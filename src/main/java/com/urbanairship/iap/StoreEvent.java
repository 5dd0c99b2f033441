/*
 * Holds one StoreStatus, fixed when the event is built and read through getStatus.
 */
package com.urbanairship.iap;

// sent by the StoreManager to its observers
public class StoreEvent {
    private final StoreStatus status;

    StoreEvent(StoreStatus status) {
        this.status = status;
    }

    public StoreStatus getStatus() {
        return status;
    }
}
