package com.urbanairship.iap;

import java.io.File;

import com.urbanairship.Logger;
import com.urbanairship.util.Callback;

/**
 * Handles the result of extracting a downloaded product: marks it installed
 * on success, or marks the download failed on error.
 */
class ExtractCallback extends Callback {
    final ProductManager manager;
    Product product;
    File installPath;

    public ExtractCallback(ProductManager manager, Product product, File installPath) {
        this.manager = manager;
        this.product = product;
        this.installPath = installPath;
    }

    @Override
    public void onProgress(int progress) {
        // Not called
    }

    @Override
    public void onSuccess() {
        final String pId = product.getId();

        DownloadState download = manager.downloads.get(pId);
        // The status is not written back with update(), because the entry is removed from
        // downloads below.
        download.setStatus(DownloadStatus.INSTALL_SUCCESSFUL);

        // set the product to installed
        product.setState(ProductState.INSTALLED);
        product.setInstallPath(installPath);

        Logger.debug("Setting download path for " + download.getTitle() + ": "
                + installPath);

        // set the installation dir in the pathstore
        PathStore paths = PathStore.forProduct(product.getId());
        paths.setPath(installPath.toString());
        paths.save();
        
        // All work should now be complete for this product state
        manager.downloads.remove(pId);
        
        manager.finishInstall(pId);
        
        // Remove from pending products
        manager.pendingProducts.remove(pId);

        ProductListener listener = StoreManager.shared().getListener();
        if (listener != null) {
            listener.onDownloadComplete(product);
        }

    }

    @Override
    public void onFailure(Exception e) {
        String pId = product.getId();

        Logger.debug(String.format("Extraction of %s failed", product.getTitle()), e);

        DownloadState download = manager.downloads.get(pId);
        // The failed status is stored before failDownload() runs.
        download.setStatus(DownloadStatus.DECOMPRESS_FAILED);
        manager.downloads.update(download);
        manager.failDownload(product);
    }
}
