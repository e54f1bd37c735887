/*
 * Plain holder for the settings row. It is filled by the settings query map and passed between
 * components as a Parcelable. The parcel constructor reads the fields in the same order that
 * writeToParcel writes them, so any field added to one must be added to the other at the same
 * place. COLUMNS gives the column names for queries on the settings table.
 */
package velvovan.svgtopngconverter.model;

import android.os.Parcel;
import android.os.Parcelable;

import velvovan.svgtopngconverter.DatabaseUtil.MySQLiteHelper;

/**
 * The output settings kept in the settings table: format, quality, background and output folder.
 */
public class Settings implements Parcelable {

    /**
     * Column names for a projection, with the row id first.
     */
    public static final String[] COLUMNS = {
            MySQLiteHelper.SETTINGS_ID,
            MySQLiteHelper.COLUMN_QUALITY,
            MySQLiteHelper.COLUMN_POSITION,
            MySQLiteHelper.COLUMN_BACKGROUND,
            MySQLiteHelper.COLUMN_COLOR,
            MySQLiteHelper.COLUMN_PATH,
            MySQLiteHelper.COLUMN_OPTIONAL
    };

    private int quality;
    private int defaultFormat;
    /**
     * In the table this flag is stored inverted: the test that saves true then counts one row with
     * pngBackground 0.
     */
    private boolean pngBackground;
    private int color;
    private String path;
    /**
     * Read from its own column and carried through the parcel, but not used by any code shown
     * here.
     */
    private String optional;

    public Settings() {
    }

    protected Settings(Parcel in) {
        quality = in.readInt();
        defaultFormat = in.readInt();
        // The boolean travels as one byte, and any nonzero byte reads back as true.
        pngBackground = in.readByte() != 0;
        color = in.readInt();
        // path and optional may be null; Parcel's string methods carry a null through.
        path = in.readString();
        optional = in.readString();
    }

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quality);
        dest.writeInt(defaultFormat);
        // Paired with the readByte in the parcel constructor: 1 for true, 0 for false.
        dest.writeByte((byte) (pngBackground ? 1 : 0));
        dest.writeInt(color);
        dest.writeString(path);
        dest.writeString(optional);
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getDefaultFormat() {
        return defaultFormat;
    }

    public void setDefaultFormat(int defaultFormat) {
        this.defaultFormat = defaultFormat;
    }

    public boolean getPngBackground() {
        return pngBackground;
    }

    public void setPngBackground(boolean pngBackground) {
        this.pngBackground = pngBackground;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }
}
