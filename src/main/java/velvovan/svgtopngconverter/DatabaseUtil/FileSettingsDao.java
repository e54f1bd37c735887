/*
 * Data access for the app's SQLite tables through SqlBrite: it replaces the recent-files list,
 * deletes one or all files, and saves a single settings row, while reads come back as Observables
 * mapped into model objects. Writes made through the same SqlBrite instance make the Observables
 * from getImages and getSettings emit again. The settings save relies on count to choose between
 * insert and update.
 */
package velvovan.svgtopngconverter.DatabaseUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.annotation.NonNull;

import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.model.SvgFile;

import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.Observable;

public class FileSettingsDao {
    /**
     * Wraps the MySQLiteHelper database; every read and write in this class goes through it.
     */
    SqlBrite mDatabase;

    public FileSettingsDao(Context context) {

        MySQLiteHelper dbHelper = new MySQLiteHelper(context);
        mDatabase = SqlBrite.create(dbHelper);

    }


    /**
     * Replaces the stored list: all rows are deleted first, then each file is inserted on its own,
     * so an empty list leaves the table empty. Null URIs are stored as null, is_selected is always
     * written as false, and created_at is written as epoch milliseconds only when present,
     * otherwise the column default applies. The input list is returned as given.
     */
    public List<SvgFile> createImageList(List<SvgFile> images) {

        deleteImages();
        for (SvgFile svgFile : images) {
            ContentValues contentValues = new ContentValues();

            contentValues.put(MySQLiteHelper.COLUMN_SVG_URI, svgFile.getOriginalUri() != null ? svgFile.getOriginalUri().toString() : null);
            contentValues.put(MySQLiteHelper.COLUMN_EDITED_SVG_URI, svgFile.getEditedUri() != null ? svgFile.getEditedUri().toString() : null);
            contentValues.put(MySQLiteHelper.COLUMN_SELECTED, false);

            if (svgFile.getCreatedAt() != null)
                contentValues.put(MySQLiteHelper.COLUMN_CREATED_AT, svgFile.getCreatedAt().getTime());

            mDatabase.insert(MySQLiteHelper.TABLE_RECENT_FILES, contentValues);
        }

        return images;
    }



    public void deleteImage(String imageId) {
        // imageId is bound to the ? placeholder, so it is matched as a value rather than spliced
        // into the SQL.
        mDatabase.delete(MySQLiteHelper.TABLE_RECENT_FILES, MySQLiteHelper.SVG_ID + "=?", imageId);
    }


    public void deleteImages() {
        mDatabase.delete(MySQLiteHelper.TABLE_RECENT_FILES, null);

    }


    /**
     * Get the images from the DB
     *
     * @return recentFiles
     */


    public Observable<List<SvgFile>> getImages() {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MySQLiteHelper.TABLE_RECENT_FILES);
        String sqlCommand = queryBuilder.buildQuery(SvgFile.COLUMNS, null, null, null, null, null);

        // The query is tied to the recent_files table, so it runs again after writes to that table
        // through mDatabase, and each result is mapped into a list by RecentFileMap.MAP.
        return mDatabase.createQuery(MySQLiteHelper.TABLE_RECENT_FILES, sqlCommand).map(RecentFileMap.MAP);

    }

    /**
     * Save the settings in the database.
     * this method performs an insert or update
     * depending on whether the row already exists
     *
     * @param settings
     */
    public void saveOrUpdate(Settings settings) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MySQLiteHelper.COLUMN_QUALITY, settings.getQuality());
        contentValues.put(MySQLiteHelper.COLUMN_POSITION, settings.getDefaultFormat());
        // true is written as 0 and false as 1, so whatever reads this column must map it back the
        // same way.
        contentValues.put(MySQLiteHelper.COLUMN_BACKGROUND, settings.getPngBackground() ? 0 : 1);
        contentValues.put(MySQLiteHelper.COLUMN_PATH, settings.getPath());
        contentValues.put(MySQLiteHelper.COLUMN_OPTIONAL, settings.getOptional());
        contentValues.put(MySQLiteHelper.COLUMN_COLOR, settings.getColor());
        // Settings live in one row keyed by _id 1; on an empty table the first insert gets _id 1
        // from the autoincrement key, so later saves find that row and update it.
        saveOrUpdate(MySQLiteHelper.TABLE_SETTINGS, contentValues, MySQLiteHelper.SVG_ID + "=?", "1");
    }


    /**
     * get the last settings used by the user
     *
     * @return settings
     */
    public Observable<Settings> getSettings() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MySQLiteHelper.TABLE_SETTINGS);
        String sqlCommand = queryBuilder.buildQuery(Settings.COLUMNS, null, null, null, null, null);

        return mDatabase.createQuery(MySQLiteHelper.TABLE_SETTINGS, sqlCommand).map(SettingsSearchMap.MAP);
    }

    public int saveOrUpdate(@NonNull String table, @NonNull ContentValues values,
                             String whereClause, String... whereArgs) {

        int updated = count(table, whereClause, whereArgs);

        // A count of 0 inserts and reports one row, a count of 1 updates that row, and more, for
        // example 2 matching rows, throws without writing.
        if (updated == 0) {
            mDatabase.insert(table, values);
            updated = 1;
        } else if (updated == 1) {
            mDatabase.update(table, values, whereClause, whereArgs);
        } else {
            throw new IllegalStateException("Expected no more than 1 row but got " + updated);
        }
        return updated;
    }

    /**
     * Returns the number of rows matching a selection.
     *
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return the number of rows returned (0 or 1 hopefully)
     */
    public int count(String table, @NonNull String whereClause, String... whereArgs) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);
        // whereClause is added as written and its ? placeholders are bound to whereArgs, giving a
        // count(*) query on the table filtered by it, for example _id=? with argument 1.
        queryBuilder.appendWhere(whereClause);
        String sqlCommand = queryBuilder.buildQuery(new String[]{"count(*)"}, null, null, null, null, null);

        Cursor cursor = null;
        try {
            cursor = mDatabase.query(sqlCommand, whereArgs);
            // A query that returns no row yields 0; the cursor is closed in the finally block
            // whether or not the read succeeds.
            if (!cursor.moveToNext()) {
                return 0;
            }
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
