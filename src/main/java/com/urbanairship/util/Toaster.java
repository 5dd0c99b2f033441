/*
 * Shows short or long Android toasts using the shared application context. When that context is
 * null, the message is logged and nothing is shown.
 */
package com.urbanairship.util;

import android.content.Context;
import android.widget.Toast;

import com.urbanairship.Airship;
import com.urbanairship.Logger;

public class Toaster {
    public static void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show (String message, int duration) {
    	Context aContext = Airship.shared().getApplicationContext ();
    	// Without a context no toast can be built, so the call ends after logging.
    	if (aContext == null) {
    		Logger.info ("Toaster - applicationContext is null, bailing out");
    	} else {
    		Toast toast = Toast.makeText(aContext, message, duration);
    		toast.show();
    	}
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }
}
