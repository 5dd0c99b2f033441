// Stand-in for the Urban Airship push manager: enables push, keeps a push id, and posts a delivered push through the app's NotificationBuilder.
package com.urbanairship.push;

import java.util.Map;
import java.util.UUID;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.Airship;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private boolean enabled;
    private String pushId;
    private NotificationBuilder builder;
    private int nextNotificationId = 1;

    /** Enables push; the push id is made once and kept in the preferences. */
    public static void enablePush() {
        SharedPreferences prefs = Airship.shared().getApplicationContext()
                .getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
        String id = prefs.getString("push_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("push_id", id).apply();
        }
        instance.pushId = id;
        instance.enabled = true;
    }

    public static PushManager shared() {
        return instance;
    }

    public String getAPID() {
        return pushId;
    }

    public void setNotificationBuilder(NotificationBuilder builder) {
        this.builder = builder;
    }

    /**
     * Delivers a push message: the builder makes its notification, which is posted.
     * Returns the notification id, or -1 when push is off, no builder is set or it made none.
     */
    public synchronized int deliverPush(String alert, Map<String, String> extras) {
        if (!enabled || builder == null) {
            return -1;
        }
        Notification notification = builder.buildNotification(alert, extras);
        if (notification == null) {
            return -1;
        }
        int id = nextNotificationId++;
        Context context = Airship.shared().getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        return id;
    }
}
