// Stand-in for the Urban Airship SDK core (push service SDK, not served): keeps the application context for the SDK's parts.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Airship {
    private static final Airship instance = new Airship();

    private Context applicationContext;

    public static void takeOff(Application application) {
        instance.applicationContext = application.getApplicationContext();
    }

    public static Airship shared() {
        return instance;
    }

    public static ApplicationInfo getAppInfo() {
        return instance.applicationContext.getApplicationInfo();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
