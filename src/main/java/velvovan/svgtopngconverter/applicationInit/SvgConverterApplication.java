/*
 * Sets up app-wide services once, when the process starts: it registers Crashlytics through
 * Fabric, then passes the application to ContextRetriever, then initializes AnalyticsTracker.
 */
package velvovan.svgtopngconverter.applicationInit;

import android.app.Application;

import velvovan.svgtopngconverter.ContextRetriever;
import velvovan.svgtopngconverter.analytics.AnalyticsTracker;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SvgConverterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        ContextRetriever.INSTANCE.inject(this);
        AnalyticsTracker.INSTANCE.inject();
    }
}
