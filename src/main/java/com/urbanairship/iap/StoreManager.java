/*
 * Holds the store's single instance, its product list, its listener and its receipt server URL,
 * and owns the one ProductManager that does the downloading. The StoreObserver registered at
 * construction hears the LOADED event that load sends. refresh first restores installed products,
 * then verifies each product that has a receipt and is neither installed nor pending.
 */
package com.urbanairship.iap;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import com.android.vending.billing.BillingService;

/**
 * The store: its products, the listener told of their downloads, and the receipt server that
 * verifies purchases. Observers get a StoreEvent when the products are loaded.
 */
public class StoreManager extends Observable {
    private static StoreManager instance;

    private final ProductManager productManager = new ProductManager();
    private List<Product> products = new ArrayList<Product>();
    private ProductListener listener;
    private String receiptServerUrl;

    private StoreManager() {
        addObserver(new StoreObserver(productManager));
    }

    /**
     * Made lazily on first use; synchronized so that two threads cannot each build an instance
     * with its own ProductManager.
     */
    public static synchronized StoreManager shared() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    public static boolean isAvailable() {
        return BillingService.isSupported();
    }

    public static boolean isConfigured() {
        // Creates the instance if none exists yet; the store counts as configured once any receipt
        // URL is set.
        return shared().receiptServerUrl != null;
    }

    public ProductListener getListener() {
        return listener;
    }

    public void setListener(ProductListener listener) {
        this.listener = listener;
    }

    public String getReceiptServerUrl() {
        return receiptServerUrl;
    }

    /** The URL that purchase receipts are posted to for verification. */
    public void setReceiptServerUrl(String receiptServerUrl) {
        this.receiptServerUrl = receiptServerUrl;
    }

    public List<Product> getProducts() {
        return products;
    }

    /** Takes the store's products and tells the observers that the store is loaded. */
    public void load(List<Product> products) {
        this.products = products;
        // Observable's notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(new StoreEvent(StoreStatus.LOADED));
    }

    /** Restores installed products, then verifies each paid product not yet installed. */
    public void refresh() {
        // Runs first so that products whose content is already on disk are INSTALLED before the
        // loop below skips them.
        productManager.handleStoreLoaded();
        for (Product product : products) {
            String receipt = BillingService.getReceipt(product.getId());
            // A product already pending keeps its running attempt; without this check a second
            // refresh would post its receipt again.
            if (receipt != null && product.getState() != ProductState.INSTALLED
                    && !productManager.pendingProducts.containsKey(product.getId())) {
                product.setState(ProductState.PURCHASED);
                productManager.verify(product, receipt);
            }
        }
    }
}
