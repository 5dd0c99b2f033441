// Stand-in for the Urban Airship SDK's logger: writes to android.util.Log.
package com.urbanairship;

import android.util.Log;

public class Logger {
    private static final String TAG = "Airship";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message, Throwable error) {
        Log.d(TAG, message, error);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
