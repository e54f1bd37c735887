/*
 * Defines and creates the app's two SQLite tables, settings and recent_files, and names their
 * columns for the DAO. Both tables are created together in onCreate, and onUpgrade drops and
 * recreates them.
 */
package velvovan.svgtopngconverter.DatabaseUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_SETTINGS = "settings";
    public static final String SETTINGS_ID = "_id";
    public static final String COLUMN_QUALITY = "quality";
    public static final String COLUMN_POSITION = "defaultFormat";
    public static final String COLUMN_BACKGROUND = "pngBackground";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_OPTIONAL = "optional";

    private static final String DATABASE_NAME = "converter.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which deletes all stored settings
     * and recent files.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Column defaults fill in whatever an insert leaves out, for example quality 100 and format,
     * background and color 0.
     */
    private static final String DATABASE_CREATE_SETTINGS = "create table "
            + TABLE_SETTINGS + "(" + SETTINGS_ID
            + " integer primary key autoincrement, "
            + COLUMN_QUALITY + " INTEGER DEFAULT 100,"
            + COLUMN_POSITION + " INTEGER DEFAULT 0,"
            + COLUMN_BACKGROUND + " INTEGER DEFAULT 0,"
            + COLUMN_COLOR + " INTEGER DEFAULT 0,"
            + COLUMN_PATH + " text, "
            + COLUMN_OPTIONAL + " text " +
            ");";

    public static final String TABLE_RECENT_FILES = "recent_files";
    public static final String SVG_ID = "_id";
    public static final String COLUMN_SVG_URI = "svg_uri";
    public static final String COLUMN_EDITED_SVG_URI = "edited_svg_uri";
    public static final String COLUMN_SELECTED = "is_selected";
    public static final String COLUMN_CREATED_AT = "created_at";

    /**
     * is_selected defaults to 0 and created_at to the current timestamp when an insert omits them;
     * both columns are NOT NULL.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_RECENT_FILES + "(" + SVG_ID
            + " integer primary key autoincrement, "
            + COLUMN_SVG_URI + " text,"
            + COLUMN_EDITED_SVG_URI + " text,"
            + COLUMN_SELECTED + " INTEGER NOT NULL DEFAULT 0,"
            + COLUMN_CREATED_AT + " DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP "
        +
        ");";

    public MySQLiteHelper(Context context) {
        // SQLiteOpenHelper opens converter.db when it is first accessed and calls onCreate if the
        // file does not exist yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_SETTINGS);
        database.execSQL(DATABASE_CREATE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every upgrade, from any old version, drops both tables before recreating them, so no
        // rows are migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_FILES);
        onCreate(db);
    }



}
