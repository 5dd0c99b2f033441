/*
 * Carries a purchased product's content through receipt verification, download and extraction,
 * keeping each product's download state in Downloads and reporting every change as a notification.
 * verify records the product as pending and posts the receipt. The callbacks it hands its state to
 * lead on to download, which fetches a zip into iap/downloads and names iap/products/<id> as the
 * folder to fill. failDownload undoes a failed attempt, and handleStoreLoaded marks products whose
 * install folder is already on disk. StoreManager reads pendingProducts so a product is not
 * verified again while an attempt is running.
 */
package com.urbanairship.iap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.NotificationManager;
import android.content.Context;

import com.urbanairship.Airship;
import com.urbanairship.http.Request;

/**
 * Takes a purchased product's content from receipt verification through download and extraction
 * to its install, keeping each download's state and notification.
 */
public class ProductManager {
    final Downloads downloads = new Downloads();
    /**
     * Products with a verification or download under way, keyed by id. verify adds an entry and
     * failDownload removes it, and while the entry is here StoreManager.refresh skips the product.
     */
    final Map<String, Product> pendingProducts = new HashMap<String, Product>();

    // the download states by product id; each change is shown in the product's notification
    class Downloads {
        private final Map<String, DownloadState> states = new HashMap<String, DownloadState>();

        DownloadState get(String productId) {
            return states.get(productId);
        }

        void update(DownloadState download) {
            // Storing before showing keeps the map and the notification in step; a second update
            // for the same id replaces the earlier state.
            states.put(download.getProductId(), download);
            show(download);
        }

        // the download is over: its last status stays shown
        void remove(String productId) {
            DownloadState download = states.remove(productId);
            // An id with no state is ignored, so a second remove for the same product posts
            // nothing.
            if (download != null) {
                show(download);
            }
        }
    }

    private void show(DownloadState download) {
        NotificationProvider provider = new DownloadNotificationProvider();
        Context context = Airship.shared().getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id comes from the product id's hash, so each update of one product
        // replaces its earlier notification instead of adding another.
        notificationManager.notify(download.getProductId().hashCode(), provider.createNotification(download));
    }

    private File storeDir(String name) {
        // Everything lives under the app's private files directory, in iap/downloads and
        // iap/products.
        return new File(Airship.shared().getApplicationContext().getFilesDir(), "iap/" + name);
    }

    private File downloadFile(String productId) {
        // There is one zip per product id, so a new attempt writes over the same file;
        // failDownload and finishInstall delete it.
        return new File(storeDir("downloads"), productId + ".zip");
    }

    // posts the purchase receipt to the receipt server; VerifyCallback downloads the content
    void verify(Product product, String receipt) {
        String productId = product.getId();
        // Recorded before the request starts, so a refresh while the receipt is out does not
        // verify the product a second time.
        pendingProducts.put(productId, product);
        DownloadState download = new DownloadState(product);
        download.setStatus(DownloadStatus.VERIFYING_RECEIPT);
        downloads.update(download);
        try {
            JSONObject body = new JSONObject();
            body.put("product_id", productId);
            body.put("receipt", receipt);
            Request request = new Request("POST", StoreManager.shared().getReceiptServerUrl());
            request.setBody(body.toString(), "application/json");
            request.start(new VerifyCallback(this, product, productId));
        } catch (JSONException e) {
            // A body that cannot be built ends the attempt as a failed download, which returns the
            // product to PURCHASED.
            failDownload(product);
        }
    }

    void download(Product product, String contentUrl) {
        String productId = product.getId();
        // Relies on the state that verify created for this id; the status moves from
        // VERIFYING_RECEIPT to DOWNLOADING.
        DownloadState download = downloads.get(productId);
        download.setStatus(DownloadStatus.DOWNLOADING);
        downloads.update(download);
        product.setState(ProductState.DOWNLOADING);

        ProductListener listener = StoreManager.shared().getListener();
        if (listener != null) {
            listener.onDownloadStarted(product);
        }

        // The response is written straight to the zip, and DownloadCallback gets both that file
        // and the product folder it is to fill.
        File downloadFile = downloadFile(productId);
        Request request = new Request("GET", contentUrl);
        request.setOutputFile(downloadFile);
        request.start(new DownloadCallback(this, downloadFile, productId, product,
                new File(storeDir("products"), productId)));
    }

    // the product stays purchased, not installed; a later refresh tries again
    void failDownload(Product product) {
        String productId = product.getId();
        DownloadState download = downloads.get(productId);
        // A failed extraction keeps its own status, so the last notification tells it apart from a
        // failed download.
        if (download.getStatus() != DownloadStatus.DECOMPRESS_FAILED) {
            download.setStatus(DownloadStatus.DOWNLOAD_FAILED);
        }
        downloads.remove(productId);
        downloadFile(productId).delete();
        // Dropping the pending entry lets the next StoreManager.refresh verify the product again.
        pendingProducts.remove(productId);
        product.setState(ProductState.PURCHASED);
    }

    void finishInstall(String productId) {
        // Only the zip is removed; the extracted folder stays as the installed content.
        downloadFile(productId).delete();
    }

    // marks the products whose content was installed before, and tells the listener the store is ready
    void handleStoreLoaded() {
        for (Product product : StoreManager.shared().getProducts()) {
            String path = PathStore.forProduct(product.getId()).getPath();
            // A product counts as installed only when its stored path is an existing directory. A
            // missing path or a deleted folder leaves its state as it was.
            if (path != null && new File(path).isDirectory()) {
                product.setState(ProductState.INSTALLED);
                product.setInstallPath(new File(path));
            }
        }
        ProductListener listener = StoreManager.shared().getListener();
        if (listener != null) {
            listener.onStoreReady();
        }
    }
}
