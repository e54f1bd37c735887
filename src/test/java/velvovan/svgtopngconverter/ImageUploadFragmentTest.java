package velvovan.svgtopngconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.fragment.ImageUploadFragment;
import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.model.SvgFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadFragmentTest extends ConverterScreenBase {

    @Test
    public void startShowsTheEmptyUploadScreenAndAsksForStorage() throws Exception {
        start(null);

        assertEquals(app.getString(R.string.image_converter_label), activity.getSupportActionBar().getTitle());
        assertTrue(visible(R.id.add_files));
        assertTrue(visible(R.id.image_file_icon));
        assertFalse(visible(R.id.save_file));
        assertTrue(inMenu(R.id.action_add) && inMenu(R.id.action_settings));
        assertEquals(ImageUploadFragment.WRITE_HARD_DRIVE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(TestFiles.dialogMessage());
    }

    @Test
    public void explanationShowsAfterARefusalUntilItIsSkipped() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        start(null);
        assertEquals(app.getString(R.string.storage_permission), TestFiles.dialogMessage());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestFiles.idleUntil(() -> true);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        controller.destroy();
        start(null);
        assertNull(TestFiles.dialogMessage());
    }

    @Test
    public void addButtonAndMenuPickAnSvgDocument() throws Exception {
        start(null);
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("image/svg+xml", request.getType());
        assertTrue((request.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        pick(TestFiles.document(TestFiles.SVG, "image/svg+xml"));
        assertPictureShown();
        assertTrue(inMenu(R.id.action_image_size));
    }

    @Test
    public void pickedDocumentOfAnotherTypeShowsTheFormatError() throws Exception {
        start(null);
        pick(TestFiles.document(TestFiles.SVG, "image/png"));
        assertEquals(app.getString(R.string.format_error_message, "image/png"), TestFiles.dialogMessage());
        assertTrue(visible(R.id.image_file_icon));
    }

    @Test
    public void invalidSvgShowsTheSvgErrorAndTheEmptyStateAgain() throws Exception {
        start(null);
        pick(TestFiles.document("<html>no picture</html>", "image/svg+xml"));
        assertEquals(app.getString(R.string.svg_file_error), TestFiles.dialogMessage());
        assertTrue(visible(R.id.image_file_icon));
        assertFalse(visible(R.id.save_file));
    }

    @Test
    public void anotherAppOpensAnSvgByItsType() throws Exception {
        startWith(TestFiles.document(TestFiles.SVG, "image/svg+xml"));
        assertPictureShown();
    }

    @Test
    public void anotherAppsFileWithoutTypeIsJudgedByItsExtension() throws Exception {
        startWith(Uri.fromFile(TestFiles.write("picture.svg", TestFiles.SVG)));
        assertPictureShown();
        controller.destroy();

        startWith(Uri.fromFile(TestFiles.write("picture.png", TestFiles.SVG)));
        assertEquals(app.getString(R.string.format_error_message, "png"), TestFiles.dialogMessage());
    }

    @Test
    public void anotherAppsDocumentOfAnotherTypeShowsTheFormatError() throws Exception {
        startWith(TestFiles.document(TestFiles.SVG, "text/plain"));
        assertEquals(app.getString(R.string.format_error_message, "text/plain"), TestFiles.dialogMessage());
    }

    @Test
    public void sharedSvgFileOpensWithTheBackArrow() throws Exception {
        SvgFile shared = new SvgFile(Uri.fromFile(TestFiles.write("shared.svg", TestFiles.SVG)), null, null);
        start(new Intent(Intent.ACTION_VIEW).setClass(app, ImageConverterActivity.class)
                .putExtra(ImageUploadFragment.SHARED_SVG_FILE, shared));
        waitForOutcome();
        assertPictureShown();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void saveWritesThePictureIntoTheDefaultFolderOnItsBackground() throws Exception {
        start(null);
        pick(TestFiles.document(TestFiles.SVG, "image/svg+xml"));
        File png = save();

        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), png.getParentFile());
        assertTrue(png.getName().startsWith("SVG_converted") && png.getName().endsWith(".png"));
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(100, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        assertTrue(activity.findViewById(R.id.save_file).isEnabled());
    }

    @Test
    public void saveUsesTheStoredFolderAndSize() throws Exception {
        File folder = new File(app.getFilesDir(), "out");
        Settings settings = storedSettings();
        settings.setPath(folder.getPath());
        new FileSettingsDao(app).saveOrUpdate(settings);
        app.getSharedPreferences("settings", 0).edit().putInt("size", 150).commit();
        start(null);
        pick(TestFiles.document(TestFiles.SVG, "image/svg+xml"));

        Bitmap bitmap = BitmapFactory.decodeFile(save().getPath());
        assertEquals(folder, new File(storedSettings().getPath()));
        assertEquals(300, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }

    @Test
    public void failedSaveShowsTheSaveErrorAndEnablesTheButtonAgain() throws Exception {
        Settings settings = storedSettings();
        settings.setPath(new File(app.getFilesDir(), "missing/out").getPath());
        new FileSettingsDao(app).saveOrUpdate(settings);
        start(null);
        pick(TestFiles.document(TestFiles.SVG, "image/svg+xml"));

        activity.findViewById(R.id.save_file).performClick();
        TestFiles.idleUntil(() -> TestFiles.dialogMessage() != null);
        assertEquals(app.getString(R.string.error_save_image), TestFiles.dialogMessage());
        assertTrue(activity.findViewById(R.id.save_file).isEnabled());
    }

    @Test
    public void rotationShowsTheSamePictureAgain() throws Exception {
        start(null);
        pick(TestFiles.document(TestFiles.SVG, "image/svg+xml"));
        controller.recreate();
        activity = controller.get();
        waitForOutcome();
        assertPictureShown();
    }

    @Test
    public void backAndUpFinishTheLastScreen() throws Exception {
        start(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        start(null);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleFollowsTheTopOfTheBackStack() throws Exception {
        start(null);
        activity.addFragment("next", new Fragment(), "next", R.string.settings);
        TestFiles.idleUntil(() -> true);
        assertEquals(app.getString(R.string.settings), activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        TestFiles.idleUntil(() -> true);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.image_converter_label), activity.getSupportActionBar().getTitle());
    }
}
