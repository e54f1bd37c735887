/*
 * Stand-in for the Crashlytics SDK, which no registry here serves: the kit handed to Fabric.with,
 * with the calls the app makes. It reports to the log instead of to the crash service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void setFloat(String key, float value) {
        Log.i(TAG, key + " = " + value);
    }
}
