package velvovan.svgtopngconverter;

import android.content.Context;

/**
 * Keeps the application context, injected once at start, for classes that have no context of
 * their own.
 */
public enum ContextRetriever {
    INSTANCE;

    private Context mApplicationContext;

    public void inject(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
