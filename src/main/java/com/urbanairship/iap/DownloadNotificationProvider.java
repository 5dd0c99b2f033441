/*
 * Builds the status-bar notification for a product download, using the app icon and application
 * context captured once when the provider is constructed. The title, timestamp and flags come
 * straight from the DownloadState, and the body text is chosen from its status.
 */
package com.urbanairship.iap;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.Airship;

public class DownloadNotificationProvider implements NotificationProvider {
    Context appContext;
    int icon;

    public DownloadNotificationProvider() {
        this.icon = Airship.getAppInfo().icon;
        this.appContext = Airship.shared().getApplicationContext();
    }

    @Override
    public Notification createNotification(DownloadState download) {
        // The PendingIntent wraps an empty Intent, so tapping the notification names no target
        // component.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, new Intent(), 0);

        Notification notification = new Notification(icon, download.getTitle(), download.getWhen());
        notification.flags = download.getFlags();
        notification.setLatestEventInfo(appContext, download.getTitle(), getStatusMessage(download), contentIntent);

        return notification;
    }

    /**
     * Maps each status to a message built from the title. For example, DOWNLOADING with the title
     * Maps gives "Downloading Maps...", and any status not listed gives an empty string.
     */
    protected String getStatusMessage (DownloadState state) {
        String statusText = "";
        switch (state.getStatus()) {
            case DECOMPRESS_FAILED:
                statusText = String.format("Extraction of %s failed", state.getTitle());
                break;
            case DOWNLOADING:
                statusText = String.format("Downloading %s...", state.getTitle());
                break;
            case DOWNLOAD_FAILED:
                statusText = String.format("Download of %s failed", state.getTitle());
                break;
            case DECOMPRESSING:
                statusText = String.format("Decompressing %s...", state.getTitle());
                break;
            case VERIFYING_RECEIPT:
                statusText = "Verifying " + state.getTitle();
                break;
            case INSTALL_SUCCESSFUL:
                statusText = state.getTitle() + " was sucessfully installed";
            default:
                break;
        }
        return statusText;
    }
}
