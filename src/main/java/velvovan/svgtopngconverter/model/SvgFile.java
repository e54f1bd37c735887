/*
 * Immutable record of one recent file, built from a recent_files row or from a parcel.
 * writeToParcel writes the two URIs and then the time, and the parcel constructor reads them back
 * in that order. COLUMNS lists the table's columns, including a selection flag that this object
 * does not hold.
 */
package velvovan.svgtopngconverter.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import velvovan.svgtopngconverter.DatabaseUtil.MySQLiteHelper;

import java.util.Date;

/**
 * An SVG file the user worked on: where it came from, its edited copy and when it was added.
 */
public class SvgFile implements Parcelable {

    public static final String[] COLUMNS = {
            MySQLiteHelper.SVG_ID,
            MySQLiteHelper.COLUMN_SVG_URI,
            MySQLiteHelper.COLUMN_EDITED_SVG_URI,
            MySQLiteHelper.COLUMN_SELECTED,
            MySQLiteHelper.COLUMN_CREATED_AT
    };

    private final Uri originalUri;
    /**
     * Either URI and the date may be null, as for a shared file with no edited copy; the parcel
     * code carries each null through.
     */
    private final Uri editedUri;
    private final Date createdAt;

    public SvgFile(Uri originalUri, Uri editedUri, Date createdAt) {
        this.originalUri = originalUri;
        this.editedUri = editedUri;
        this.createdAt = createdAt;
    }

    protected SvgFile(Parcel in) {
        // Uri's class loader lets the parcel rebuild whichever Uri subclass was written.
        originalUri = in.readParcelable(Uri.class.getClassLoader());
        editedUri = in.readParcelable(Uri.class.getClassLoader());
        long time = in.readLong();
        // -1 stands for no date, so a real time of -1 ms would also come back as null.
        createdAt = time == -1 ? null : new Date(time);
    }

    public static final Creator<SvgFile> CREATOR = new Creator<SvgFile>() {
        @Override
        public SvgFile createFromParcel(Parcel in) {
            return new SvgFile(in);
        }

        @Override
        public SvgFile[] newArray(int size) {
            return new SvgFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(originalUri, flags);
        dest.writeParcelable(editedUri, flags);
        // A null date is written as -1, the value the parcel constructor checks for.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
    }

    public Uri getOriginalUri() {
        return originalUri;
    }

    public Uri getEditedUri() {
        return editedUri;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
