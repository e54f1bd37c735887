/*
 * Turns each emission of a settings query into one Settings object. MAP first fills in defaults,
 * including quality 100 and a PNG background. Then, if the cursor has a first row, it overwrites
 * every field from that row's columns. Any later rows are ignored.
 */
package velvovan.svgtopngconverter.DatabaseUtil;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;

import velvovan.svgtopngconverter.model.Settings;

import com.squareup.sqlbrite.SqlBrite;

import java.io.File;

import rx.functions.Func1;

/**
 * Reads the single settings row. While none is stored, the defaults are given: white and the
 * Pictures folder on external storage.
 */
public class SettingsSearchMap {

    public static final Func1<SqlBrite.Query, Settings> MAP = new Func1<SqlBrite.Query, Settings>() {
        @Override
        public Settings call(SqlBrite.Query query) {
            Settings settings = new Settings();
            // The defaults are set before reading, so an empty table still gives a full object.
            // defaultFormat and optional keep the zero and null of a new Settings.
            settings.setQuality(100);
            settings.setPngBackground(true);
            settings.setColor(Color.WHITE);
            settings.setPath(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES);
            // The cursor is closed in the finally block, so a missing column still releases it.
            Cursor cursor = query.run();
            try {
                // Only the first row is read. With no row, the defaults above stand.
                if (cursor.moveToFirst()) {
                    settings.setQuality(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_QUALITY)));
                    settings.setDefaultFormat(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_POSITION)));
                    // Stored inverted, as FileSettingsDao writes it: 0 means true.
                    settings.setPngBackground(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_BACKGROUND)) == 0);
                    settings.setColor(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_COLOR)));
                    settings.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PATH)));
                    settings.setOptional(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_OPTIONAL)));
                }
            } finally {
                cursor.close();
            }
            return settings;
        }
    };
}
