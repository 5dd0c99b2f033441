/*
 * Stages of a download: three in progress, two failures and one success.
 */
package com.urbanairship.iap;

public enum DownloadStatus {
    VERIFYING_RECEIPT,
    DOWNLOADING,
    DOWNLOAD_FAILED,
    DECOMPRESSING,
    DECOMPRESS_FAILED,
    INSTALL_SUCCESSFUL
}
