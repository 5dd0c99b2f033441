/*
 * Snapshot of one product's download and install. The product id and title are copied at
 * construction, and when is the construction time, so both stay fixed while status and progress
 * change. getFlags maps the status to notification flags.
 */
package com.urbanairship.iap;

import android.app.Notification;

/**
 * Where a product's content install stands: its status, download progress, and the notification
 * details (title, time, flags) shown for it.
 */
public class DownloadState {
    private final String productId;
    private final String title;
    private final long when;
    private DownloadStatus status;
    private int progress;

    DownloadState(Product product) {
        this.productId = product.getId();
        this.title = product.getTitle();
        this.when = System.currentTimeMillis();
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public long getWhen() {
        return when;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    // ongoing while work remains, dismissable once installed or failed
    public int getFlags() {
        // Finished statuses give a notification that a tap dismisses. VERIFYING_RECEIPT,
        // DOWNLOADING and DECOMPRESSING give an ongoing one that clearing all does not remove.
        switch (status) {
            case INSTALL_SUCCESSFUL:
            case DOWNLOAD_FAILED:
            case DECOMPRESS_FAILED:
                return Notification.FLAG_AUTO_CANCEL;
            default:
                return Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
    }
}
