/*
 * Stand-in for the Fabric SDK, which no registry here serves: it only records that the app set it
 * up with its kits, and logs that.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static Fabric sInstance;

    public static Fabric with(Context context, Object... kits) {
        sInstance = new Fabric();
        Log.i("Fabric", "initialized with " + Arrays.toString(kits));
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }
}
