package com.urbanairship.iap;

import java.util.Observable;
import java.util.Observer;

// listens for StoreEvents
class StoreObserver implements Observer {
    final ProductManager manager;

    StoreObserver(ProductManager manager) {
        this.manager = manager;
    }

    /**
     * On a store load event, refreshes the store manager if it is available
     * and configured; otherwise hands the event to the product manager.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The payload must be a StoreEvent. Any other type throws ClassCastException.
        StoreEvent storeEvent = (StoreEvent) data;
        // Only LOADED events are acted on. All other statuses are ignored.
        if (storeEvent.getStatus() == StoreStatus.LOADED) {
            if (StoreManager.isAvailable() && StoreManager.isConfigured()) {
                StoreManager.shared().refresh();
            } else {
                // Used when the store manager is unavailable or not configured.
                manager.handleStoreLoaded();
            }
        }
    }
}
