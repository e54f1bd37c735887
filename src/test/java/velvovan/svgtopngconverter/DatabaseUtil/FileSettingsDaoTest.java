/*
 * Runs FileSettingsDao against SQLite under Robolectric. It covers the single settings row, the
 * generic saveOrUpdate helper, and the recent files list with its reactive query. The settings and
 * file helpers build objects with fixed values so that reads can be compared field by field. count
 * with a selection string is used to look straight at the stored rows, including the inverted
 * background flag.
 */
package velvovan.svgtopngconverter.DatabaseUtil;

import static org.junit.Assert.*;
import static velvovan.svgtopngconverter.DatabaseUtil.MySQLiteHelper.TABLE_RECENT_FILES;
import static velvovan.svgtopngconverter.DatabaseUtil.MySQLiteHelper.TABLE_SETTINGS;

import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.model.SvgFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSettingsDaoTest {

    /**
     * Built on the test application's context; JUnit creates a new test instance, and so a new
     * dao, for each test method.
     */
    private final FileSettingsDao dao = new FileSettingsDao(RuntimeEnvironment.getApplication());

    private Settings settings(boolean pngBackground, int color, String path) {
        Settings settings = new Settings();
        settings.setQuality(80);
        settings.setDefaultFormat(2);
        settings.setPngBackground(pngBackground);
        settings.setColor(color);
        settings.setPath(path);
        settings.setOptional("extra");
        return settings;
    }

    private SvgFile file(String name, Date createdAt) {
        return new SvgFile(Uri.parse("content://files/" + name), Uri.parse("file:///edited/" + name), createdAt);
    }

    @Test
    public void saveOrUpdateKeepsOneSettingsRowAndGetSettingsReadsItBack() {
        // Before any save, the query gives the defaults from the settings map.
        Settings fresh = dao.getSettings().toBlocking().first();
        assertEquals(Color.WHITE, fresh.getColor());
        assertEquals(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES, fresh.getPath());

        dao.saveOrUpdate(settings(true, Color.RED, "/first"));
        // Saving true stores 0, the inverted form that the settings map turns back into true.
        assertEquals(1, dao.count(TABLE_SETTINGS, "pngBackground=?", "0"));
        assertTrue(dao.getSettings().toBlocking().first().getPngBackground());
        dao.saveOrUpdate(settings(false, Color.BLUE, "/second"));
        assertEquals(1, dao.count(TABLE_SETTINGS, "pngBackground=?", "1"));
        // The selection "1" matches every row, so this counts the table: the second save updated
        // the row instead of adding one.
        assertEquals(1, dao.count(TABLE_SETTINGS, "1"));
        Settings stored = dao.getSettings().toBlocking().first();
        assertEquals(80, stored.getQuality());
        assertEquals(2, stored.getDefaultFormat());
        assertFalse(stored.getPngBackground());
        assertEquals(Color.BLUE, stored.getColor());
        assertEquals("/second", stored.getPath());
        assertEquals("extra", stored.getOptional());
    }

    @Test
    public void genericSaveOrUpdateInsertsUpdatesAndRefusesSeveralMatches() {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_SVG_URI, "content://files/a");
        // No row matches yet, so the call inserts and reports one row.
        assertEquals(1, dao.saveOrUpdate(TABLE_RECENT_FILES, values, "svg_uri=?", "content://files/a"));
        values.put(MySQLiteHelper.COLUMN_EDITED_SVG_URI, "file:///edited/a");
        // The same selection now matches that row, so this call updates it with the added column.
        assertEquals(1, dao.saveOrUpdate(TABLE_RECENT_FILES, values, "svg_uri=?", "content://files/a"));
        assertEquals(1, dao.count(TABLE_RECENT_FILES, "edited_svg_uri=?", "file:///edited/a"));

        // createImageList replaces the rows, leaving b and c, which both have is_selected 0.
        dao.createImageList(Arrays.asList(file("b", null), file("c", null)));
        try {
            // A selection that matches two rows has to throw instead of updating both.
            dao.saveOrUpdate(TABLE_RECENT_FILES, values, "is_selected=?", "0");
            fail();
        } catch (IllegalStateException expected) {
            // The refused call changed nothing: there are still two rows.
            assertEquals(2, dao.count(TABLE_RECENT_FILES, "1"));
        }
    }

    @Test
    public void recentFilesAreReplacedReadBackAndDeletedWithAnEmissionForEachChange() {
        final List<List<SvgFile>> emitted = new ArrayList<>();
        // Each table change runs the query again, so every emission is added here; the last entry
        // is the current list.
        dao.getImages().subscribe(emitted::add);
        dao.createImageList(Arrays.asList(file("old", null)));
        Date created = new Date(1234567890000L);
        List<SvgFile> files = Arrays.asList(file("a", created), file("b", null));
        // Cut to whole seconds because the column default keeps only seconds; for example, 12345
        // becomes 12000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        // createImageList returns the same list object it was given.
        assertSame(files, dao.createImageList(files));

        List<SvgFile> stored = emitted.get(emitted.size() - 1);
        assertEquals(2, stored.size());
        assertEquals(Uri.parse("content://files/a"), stored.get(0).getOriginalUri());
        assertEquals(Uri.parse("file:///edited/a"), stored.get(0).getEditedUri());
        // An explicit date is stored as epoch milliseconds and read back exactly.
        assertEquals(created, stored.get(0).getCreatedAt());
        // A null date falls back to the column default, which is read as UTC text.
        long defaulted = stored.get(1).getCreatedAt().getTime();
        assertTrue(defaulted >= before && defaulted <= System.currentTimeMillis());
        // Every inserted row has is_selected 0.
        assertEquals(0, dao.count(TABLE_RECENT_FILES, "is_selected!=?", "0"));

        // Id 2 belongs to a, since the replaced row old took 1; deleting it leaves only b.
        dao.deleteImage("2");
        stored = emitted.get(emitted.size() - 1);
        assertEquals(1, stored.size());
        assertEquals(Uri.parse("content://files/b"), stored.get(0).getOriginalUri());
        // Clearing the table still emits, with an empty list.
        dao.deleteImages();
        assertTrue(emitted.get(emitted.size() - 1).isEmpty());
    }
}
