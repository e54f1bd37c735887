/*
 * Turns each emission of a recent_files query into a new list. MAP runs the query and walks the
 * rows in cursor order. For each row it builds an SvgFile from the two URI columns and the
 * creation time. parseUri and readDate handle null columns and the two ways a time can be stored.
 */
package velvovan.svgtopngconverter.DatabaseUtil;

import android.database.Cursor;
import android.net.Uri;

import velvovan.svgtopngconverter.model.SvgFile;

import com.squareup.sqlbrite.SqlBrite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.functions.Func1;

/**
 * Reads the recent_files rows, one SvgFile a row.
 */
public class RecentFileMap {

    public static final Func1<SqlBrite.Query, List<SvgFile>> MAP = new Func1<SqlBrite.Query, List<SvgFile>>() {
        @Override
        public List<SvgFile> call(SqlBrite.Query query) {
            List<SvgFile> files = new ArrayList<>();
            // The cursor belongs to this call. It is closed in the finally block, so a missing
            // column, which makes getColumnIndexOrThrow throw, still releases it.
            Cursor cursor = query.run();
            try {
                while (cursor.moveToNext()) {
                    files.add(new SvgFile(
                            parseUri(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_SVG_URI))),
                            parseUri(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EDITED_SVG_URI))),
                            readDate(cursor, cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_CREATED_AT))));
                }
            } finally {
                cursor.close();
            }
            return files;
        }
    };

    private static Uri parseUri(String uri) {
        // A null column stays null instead of being passed to Uri.parse.
        return uri != null ? Uri.parse(uri) : null;
    }

    /**
     * createImageList stores epoch milliseconds; the column default stores CURRENT_TIMESTAMP,
     * "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    private static Date readDate(Cursor cursor, int index) {
        // An integer value is taken as epoch milliseconds. For example, 1234567890000 becomes a
        // Date with exactly that time.
        if (cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
            return new Date(cursor.getLong(index));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // With UTC set, the default's text is not read in the device's zone, which would shift it
        // by that zone's offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(cursor.getString(index));
        } catch (ParseException e) {
            // Unparsable text gives a null date for that row instead of failing the whole list.
            return null;
        }
    }
}
