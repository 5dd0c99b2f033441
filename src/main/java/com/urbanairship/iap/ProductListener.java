package com.urbanairship.iap;

/**
 * Receives callbacks on Store and product download state.
 */
public abstract class ProductListener {

    /**
     * Every method is abstract, so a listener must implement all six, even ones it ignores.
     */
    public abstract void onStoreReady();

    public abstract void onDownloadStarted(Product product);

    /**
     * The shown download code reports progress through onDownloadProgress, not this method.
     */
    public abstract void onDownloadUpdated(Product product, int progress);

    public abstract void onAvailabilityChanged(boolean available);

    /**
     * Called when a product download completes.
     *
     * @param product The product whose download was completed.
     */
    public abstract void onDownloadComplete(Product product);

    /**
     * Called when the download progress for a product has been updated.
     *
     * @param product The product whose download progress has been updated.
     * @param progress Current download progress in percent.
     */
    public abstract void onDownloadProgress(Product product, int progress);
}
