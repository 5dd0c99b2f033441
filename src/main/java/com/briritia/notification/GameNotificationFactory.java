/*
 * Turns each push's alert text and extras into a notification that opens MainActivity. The
 * "checkin" and "user" extras are parsed into int extras on the intent. CLEAR_TOP with SINGLE_TOP
 * lets a running MainActivity take the intent rather than a second copy being stacked. The pending
 * intent's request code counts up per factory instance. On Android 8 and later the "push" channel
 * is created before building, since a builder there needs a channel id.
 */
package com.briritia.notification;

import java.util.Map;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briritia.MainActivity;
import com.briritia.R;
import com.urbanairship.push.NotificationBuilder;

/**
 * Builds the notification of a push. A "checkin" or "user" id in its extras is handed to
 * MainActivity, which opens that check-in or user when the notification is tapped.
 */
public class GameNotificationFactory implements NotificationBuilder {
	private static final String CHANNEL_ID = "push";

	private final Context context;
	private int nextRequestCode;

	public GameNotificationFactory(Context context) {
		// Only the application context is kept, so the factory does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public Notification buildNotification(String alert, Map<String, String> extras) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (extras.containsKey("checkin")) {
			// A value that is not a decimal int makes Integer.parseInt throw
			// NumberFormatException, and no notification is built.
			intent.putExtra("checkin", Integer.parseInt(extras.get("checkin")));
		}
		if (extras.containsKey("user")) {
			intent.putExtra("user", Integer.parseInt(extras.get("user")));
		}
		// each push gets its own request code, so one tap does not take another push's extras
		PendingIntent contentIntent = PendingIntent.getActivity(context, nextRequestCode++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String title = context.getString(R.string.app_name);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel with an id that already exists does not add a second channel, so
			// repeating this for every push keeps a single channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Auto-cancel removes the notification once it is tapped; the alert doubles as the ticker
		// text.
		return builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(alert)
				.setTicker(alert)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
	}
}
