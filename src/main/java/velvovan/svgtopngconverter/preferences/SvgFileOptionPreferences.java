/*
 * Reads and writes the converter's user options in a private SharedPreferences file named by
 * SETTINGS: background colour, transparency flag, square crop, web view mode, output path, and a
 * size value turned into a scale factor. Getters fall back to fixed defaults when a key is absent.
 * Every setter puts its values through one editor and calls apply, so the in-memory values change
 * at once and the disk write happens in the background. newInstance needs ContextRetriever to
 * already hold the application context.
 */
package velvovan.svgtopngconverter.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import velvovan.svgtopngconverter.ContextRetriever;

import java.io.File;

public class SvgFileOptionPreferences {

    public static final String SETTINGS = "settings";
    public static final String APP_PATH = "appPath";
    public static final String NUMBER_OF_RECENT_FILES = "numberOfRecentFiles";
    public static final String WEB_VIEW_OPTION = "webViewSelected";
    public static final String HAS_SQUARE_CROP = "hasSquareCrop";
    public static final int RECENT_FILES = 100;
    public static final String ASC_FILTER = "asc_filter";
    public static final String TRANSPARENT = "transparent";
    public static final String COLOR = "color";
    private final SharedPreferences sharedPreferences;

    public static SvgFileOptionPreferences newInstance() {
        return new SvgFileOptionPreferences(ContextRetriever.INSTANCE.getApplicationContext()
                .getSharedPreferences(SETTINGS, Context.MODE_PRIVATE));
    }

    /**
     * Package-private, so code in this package can pass in any SharedPreferences instead of the
     * app's settings file.
     */
    SvgFileOptionPreferences(final SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The stored "size" value defaults to 100 and maps to a signed factor. 100 gives 1.0, and 150
     * gives 1 + 50/100 = 1.5. 50 gives -(1 + 50/100) = -1.5, so values below 100 come out negative
     * with a magnitude above 1, not as a fraction.
     */
    public float getScaleFactor() {
        float scaleFactor = 1.0f;
        int progressBarCounter = sharedPreferences.getInt("size", 100);

        if (progressBarCounter == 100) {
            scaleFactor = 1.0f;
        } else if (progressBarCounter > 100) {
            scaleFactor = 1.0f + (progressBarCounter - 100) / 100.0f;
        } else if (progressBarCounter < 100) {
            scaleFactor = (1.0f + (100 - progressBarCounter) / 100.0f) * -1.0f;
        }
        return scaleFactor;
    }

    public int getSavedBackgroundColor() {
        return sharedPreferences.getInt(COLOR, Color.WHITE);
    }

    public boolean hasSquareCrop() {
        return sharedPreferences.getBoolean(HAS_SQUARE_CROP, false);
    }

    public void setHasSquareCrop(final boolean hasSquareCropOption) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_SQUARE_CROP, hasSquareCropOption);
        editor.apply();
    }

    public void setPathOption(String pathOption) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(APP_PATH, pathOption);
        editor.apply();
    }

    /**
     * Returns the TRANSPARENT flag, which is true when nothing has been saved; in this class only
     * saveSettingsPreferences writes it.
     */
    public boolean hasBackgroundColor() {
        return sharedPreferences.getBoolean(TRANSPARENT, true);
    }

    public boolean hasWebViewOption() {
        return sharedPreferences.getBoolean(WEB_VIEW_OPTION, false);
    }

    public void setWebViewOption(boolean webViewSelected) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(WEB_VIEW_OPTION, webViewSelected);
        editor.apply();
    }

    /**
     * Resets the colour to white and the path to the Pictures folder under external storage; the
     * transparency, crop and web view flags keep their stored values.
     */
    public void setDefaultData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COLOR, Color.WHITE);
        editor.putString(APP_PATH, Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_PICTURES);
        editor.apply();
    }

    public void saveSettingsPreferences(final int backgroundColor, final boolean isTransparentSelected) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COLOR, backgroundColor);
        editor.putBoolean(TRANSPARENT, isTransparentSelected);
        editor.apply();
    }
}
