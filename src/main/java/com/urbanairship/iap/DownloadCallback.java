/*
 * Reacts to the HTTP download of a product's archive. Progress reports are stored in the manager's
 * download record and passed to the store listener. On completion the record moves to
 * decompressing and the file goes to an Extractor. On error the product goes to the manager's
 * failure path. Each step looks up the shared DownloadState by product id, so a record for that id
 * must already exist in manager.downloads.
 */
package com.urbanairship.iap;

import java.io.File;

import com.urbanairship.Logger;
import com.urbanairship.http.RequestCallback;
import com.urbanairship.http.Response;
import com.urbanairship.util.Extractor;

// performed after the raw download completes
class DownloadCallback extends RequestCallback {
    final ProductManager manager;
    final File downloadFile;
    final String productId;
    final Product product;
    final File extractDir;

    DownloadCallback (ProductManager manager,  File downloadFile, String productId, Product product, File extractDir) {
        this.manager = manager;
        this.downloadFile = downloadFile;
        this.productId = productId;
        this.product = product;
        this.extractDir = extractDir;
    }

    @Override
    public void onProgress (int progress) {
        Logger.debug ("Download " + product + " progress " + progress);
        DownloadState download = manager.downloads.get (productId);
        download.setProgress (progress);
        // Saving the record keeps the stored progress in step with the value sent to the listener.
        manager.downloads.update (download);

        ProductListener listener = StoreManager.shared().getListener();
        if (listener != null) {
            listener.onDownloadProgress (product, progress);
        }
    }

    @Override
    public void onComplete (Response result) {
        Logger.info ("Downloaded product to " + downloadFile + ", extracting...");

        // mark the download as complete
        DownloadState download = manager.downloads.get (productId);
        // Progress is forced to 100 because the request has finished, whatever the last progress
        // report said.
        download.setProgress (100);

        ProductListener listener = StoreManager.shared().getListener();
        if (listener != null) {
            listener.onDownloadProgress (product, 100);
        }

        // extract the download
        download.setStatus(DownloadStatus.DECOMPRESSING);
        manager.downloads.update(download);

        Extractor extractor = new Extractor();
        // ExtractCallback takes over from here: it marks the product installed at extractDir on
        // success, or fails the download on error.
        extractor.setCallback (new ExtractCallback (manager, product, extractDir));
        extractor.execute (downloadFile, extractDir);
    }

    @Override
    public void onError(Exception error) {
        Logger.debug("Download " + product + " failed", error);
        manager.failDownload(product);
    }
}
