// Stand-in for the Urban Airship SDK's push notification builder interface: makes the Notification shown for a push.
package com.urbanairship.push;

import java.util.Map;

import android.app.Notification;

public interface NotificationBuilder {
    Notification buildNotification(String alert, Map<String, String> extras);
}
