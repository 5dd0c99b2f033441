/*
 * Builds the notification shown for a download's current state.
 */
package com.urbanairship.iap;

import android.app.Notification;

public interface NotificationProvider {
    Notification createNotification(DownloadState download);
}
