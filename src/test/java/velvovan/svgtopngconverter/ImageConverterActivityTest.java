/*
 * Drives ImageConverterActivity under Robolectric through its real layouts and dialogs. The tests
 * start it plain or with a view intent, pick documents through the activity result, press Save and
 * decode the PNG it writes, and work the settings and image size dialogs. Loading runs off the
 * main thread, so the helpers wait with TestFiles.idleUntil until Save shows or a dialog has a
 * message. Assertions read stored state directly: FileSettingsDao for the settings row, and the
 * SharedPreferences file "settings" for the size. The test SVG renders 200 by 100 at the default
 * scale.
 */
package velvovan.svgtopngconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.DatabaseUtil.MySQLiteHelper;
import velvovan.svgtopngconverter.adapters.SelectAdapter;
import velvovan.svgtopngconverter.fragment.ImageSizeDialogFragment;
import velvovan.svgtopngconverter.fragment.ImageUploadFragment;
import velvovan.svgtopngconverter.fragment.SettingsDialogFragment;
import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.model.SvgFile;
import velvovan.svgtopngconverter.preferences.SvgFileOptionPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The upload screen, its two dialogs and its web view mode, worked as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ImageConverterActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The image size dialog's store: its SIZE key holds a percentage, with 100 as the document's
     * own size.
     */
    private final SharedPreferences sizes = app.getSharedPreferences("settings", 0);
    /**
     * The same folder that the settings map gives while nothing is stored.
     */
    private final String defaultFolder = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES;
    private ActivityController<ImageConverterActivity> controller;
    private ImageConverterActivity activity;
    /**
     * The view that click, box and text search in; openSettings and openImageSize set it.
     */
    private View view;

    @Before
    public void setUp() throws Exception {
        TestFiles.setUp();
    }

    private void start(Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before any assertion.
        controller = Robolectric.buildActivity(ImageConverterActivity.class, intent).setup();
        activity = controller.get();
        TestFiles.idleUntil(() -> true);
    }

    private void startWith(Uri uri) throws Exception {
        // ACTION_VIEW with a URI, the way another app opens a file with this one.
        start(new Intent(Intent.ACTION_VIEW, uri, app, ImageConverterActivity.class));
        waitForOutcome();
    }

    private void waitForOutcome() throws Exception {
        // Done when Save appears, meaning the picture loaded, or when a dialog shows an error
        // message.
        TestFiles.idleUntil(() -> visible(R.id.save_file) || TestFiles.dialogMessage() != null);
    }

    private boolean visible(int id) {
        // Checks only the view's own visibility flag, unlike isShown, which also looks at the
        // parents.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean inMenu(int id) {
        // findItem gives null when the toolbar's menu lacks that action.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    private void assertPictureShown() {
        // The cast needs the SVG's PictureDrawable, and 200 is the test document's width.
        assertEquals(200, ((PictureDrawable) ((ImageView) activity.findViewById(R.id.image_file)).getDrawable()).getIntrinsicWidth());
        assertTrue(visible(R.id.save_file) && !visible(R.id.image_file_icon));
    }

    private void pick(Uri uri) throws Exception {
        activity.findViewById(R.id.add_files).performClick();
        // Takes the picker intent the activity started, then returns RESULT_OK with the chosen
        // URI, as the system picker would.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        waitForOutcome();
    }

    private void click(int id) throws Exception {
        // view has to be set first by openSettings or openImageSize.
        view.findViewById(id).performClick();
        TestFiles.idleUntil(() -> true);
    }

    private String pressSave() throws Exception {
        activity.findViewById(R.id.save_file).performClick();
        // Save ends in a dialog whether it succeeds or fails, so the dialog's message is the
        // outcome.
        TestFiles.idleUntil(() -> TestFiles.dialogMessage() != null);
        return TestFiles.dialogMessage();
    }

    /** Presses Save and gives the picture in the one file that it wrote. */
    private Bitmap save() throws Exception {
        assertEquals(app.getString(R.string.file_was_saved), pressSave());
        // Closing it means the next save's dialog is the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        // Reads the output folder from the stored settings. Exactly one file shows that one save
        // wrote one PNG.
        File[] saved = new File(storedSettings().getPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("SVG_converted") && saved[0].getName().endsWith(".png"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        // Deleting it empties the folder, so a second save in the same test can pass the one-file
        // check again.
        assertTrue(saved[0].delete());
        return bitmap;
    }

    private Settings storedSettings() {
        // A new dao reads the same database that the activity writes to.
        return new FileSettingsDao(app).getSettings().toBlocking().first();
    }

    @Test
    public void startShowsTheEmptyUploadScreenAndAsksForStorage() throws Exception {
        // No intent: a plain launch with nothing to open.
        start(null);
        assertEquals(app.getString(R.string.image_converter_label), activity.getSupportActionBar().getTitle());
        assertTrue(visible(R.id.add_files) && visible(R.id.image_file_icon) && !visible(R.id.save_file));
        assertTrue(inMenu(R.id.action_add) && inMenu(R.id.action_settings));
        // With no rationale due, startup asks for write storage straight away.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(TestFiles.dialogMessage());
    }

    @Test
    public void explanationShowsAfterARefusalUntilItIsSkipped() throws Exception {
        // Marking a rationale as due makes the activity explain itself in a dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        start(null);
        assertEquals(app.getString(R.string.storage_permission), TestFiles.dialogMessage());
        // Nothing is requested while the explanation is open.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.skip)).setChecked(true);
        // Confirming with skip checked goes on to request the permission.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestFiles.idleUntil(() -> true);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // Destroying and starting again checks that the skip choice was remembered: no explanation
        // this time.
        controller.destroy();
        start(null);
        assertNull(TestFiles.dialogMessage());
    }

    @Test
    public void addButtonAndMenuPickAnSvgThatStaysShownAcrossRotation() throws Exception {
        start(null);
        // The menu's add action starts the same picker as the add button.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The picker asks for SVG documents only, with read access granted on the URI it returns.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("image/svg+xml", request.getType());
        assertTrue((request.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        pick(TestFiles.svg());
        assertPictureShown();
        assertTrue(inMenu(R.id.action_image_size));
        // recreate goes through a configuration change; the new instance has to show the picture
        // again.
        activity = controller.recreate().get();
        waitForOutcome();
        assertPictureShown();
    }

    @Test
    public void pickedDocumentOfAnotherTypeOrNoSvgShowsItsError() throws Exception {
        start(null);
        // SVG content with a PNG type is refused by its type, and the message names that type.
        pick(TestFiles.document(TestFiles.SVG, "image/png"));
        assertEquals(app.getString(R.string.format_error_message, "image/png"), TestFiles.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // An SVG type with content that is not SVG is refused once parsing fails, and the empty
        // state stays.
        pick(TestFiles.document("<html/>", "image/svg+xml"));
        assertEquals(app.getString(R.string.svg_file_error), TestFiles.dialogMessage());
        assertTrue(visible(R.id.image_file_icon) && !visible(R.id.save_file));
    }

    @Test
    public void anotherAppsFileIsJudgedByItsTypeOrElseItsExtension() throws Exception {
        // Four files from other apps: one with an SVG type, one with a text type, then two file
        // URIs judged by their extension. The message names the type, or the extension when it is
        // judged by that.
        startWith(TestFiles.svg());
        assertPictureShown();
        startWith(TestFiles.document(TestFiles.SVG, "text/plain"));
        assertEquals(app.getString(R.string.format_error_message, "text/plain"), TestFiles.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        startWith(Uri.fromFile(TestFiles.write("picture.svg", TestFiles.SVG)));
        assertPictureShown();
        startWith(Uri.fromFile(TestFiles.write("picture.png", TestFiles.SVG)));
        assertEquals(app.getString(R.string.format_error_message, "png"), TestFiles.dialogMessage());
    }

    @Test
    public void sharedSvgFileOpensWithTheBackArrow() throws Exception {
        // A shared file with no edited copy and no date.
        SvgFile shared = new SvgFile(Uri.fromFile(TestFiles.write("shared.svg", TestFiles.SVG)), null, null);
        // Passed as a parcel extra instead of as intent data.
        start(new Intent(Intent.ACTION_VIEW).setClass(app, ImageConverterActivity.class)
                .putExtra(ImageUploadFragment.SHARED_SVG_FILE, shared));
        waitForOutcome();
        assertPictureShown();
        // When opened this way, the action bar shows the Up arrow.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void saveWritesThePictureIntoTheDefaultFolderOnItsBackground() throws Exception {
        start(null);
        pick(TestFiles.svg());
        // The default scale of 100 keeps the document's own 200 by 100.
        Bitmap bitmap = save();
        assertEquals(100, bitmap.getHeight());
        // The centre pixel comes from the drawing, and the corner pixel from the default white
        // background.
        assertEquals(Color.RED, bitmap.getPixel(100, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        // Save is usable again after the write finishes.
        assertTrue(activity.findViewById(R.id.save_file).isEnabled());
    }

    @Test
    public void saveIntoTheStoredFolderFailsWhenItIsMissing() throws Exception {
        Settings settings = storedSettings();
        // A folder under the app's files directory that does not exist.
        settings.setPath(new File(app.getFilesDir(), "missing/out").getPath());
        new FileSettingsDao(app).saveOrUpdate(settings);
        start(null);
        pick(TestFiles.svg());
        // Saving into it gives the error message, and Save is enabled again.
        assertEquals(app.getString(R.string.error_save_image), pressSave());
        assertTrue(activity.findViewById(R.id.save_file).isEnabled());
    }

    @Test
    public void backAndUpFinishTheLastScreenAndTheTitleFollowsTheStack() throws Exception {
        start(null);
        // One fragment on the back stack, with Settings as its title.
        activity.addFragment("next", new Fragment(), "next", R.string.settings);
        TestFiles.idleUntil(() -> true);
        assertEquals(app.getString(R.string.settings), activity.getSupportActionBar().getTitle());
        // The first back press pops the fragment and brings the title back; the second, with the
        // stack empty, finishes the activity.
        activity.onBackPressed();
        TestFiles.idleUntil(() -> true);
        assertEquals(app.getString(R.string.image_converter_label), activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        start(null);
        // Up on the root screen also finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    // The settings dialog

    private SettingsDialogFragment openSettings() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        TestFiles.idleUntil(() -> true);
        SettingsDialogFragment dialog = (SettingsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsDialogFragment.TAG);
        // Null when the dialog did not open, so later box and text calls would fail there.
        view = dialog == null ? null : dialog.getView();
        return dialog;
    }

    private CompoundButton box(int id) {
        return view.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowsWhatIsStoredCancelKeepsItAndOkStoresItAndUpdatesTheScreen() throws Exception {
        Uri svg = TestFiles.svg();
        startWith(svg);
        SettingsDialogFragment dialog = openSettings();
        // Both buttons fit on the default small screen, below the rest of the dialog.
        for (int id : new int[] {R.id.cancel_action, R.id.ok_action}) {
            assertTrue(view.findViewById(id).isShown() && view.findViewById(id).getHeight() > 0);
        }
        // Unchecking and then cancelling stores nothing and leaves the option preference as it
        // was.
        box(R.id.png_background).setChecked(false);
        click(R.id.cancel_action);
        assertFalse(dialog.isAdded());
        // The selection "1" counts every row: there are still none.
        assertEquals(0, new FileSettingsDao(app).count(MySQLiteHelper.TABLE_SETTINGS, "1"));
        assertTrue(SvgFileOptionPreferences.newInstance().hasBackgroundColor());

        dialog = openSettings();
        // The spinner has one entry for each default image string.
        assertEquals(app.getResources().getStringArray(R.array.settings_default_image).length,
                ((SelectAdapter) ((Spinner) view.findViewById(R.id.text_spinner)).getAdapter()).getCount());
        // White is shown as #FFFFFF, hex without the alpha.
        assertEquals("#FFFFFF", text(R.id.background_color));
        assertEquals(Color.WHITE, ((ColorDrawable) view.findViewById(R.id.color).getBackground()).getColor());
        assertEquals(defaultFolder, text(R.id.path_info));
        assertTrue(box(R.id.png_background).isChecked());
        assertFalse(box(R.id.web_view_button).isChecked() || box(R.id.square_image_crop).isChecked());

        box(R.id.png_background).setChecked(false);
        // An opaque colour, which later shows as #336699.
        dialog.setColor(0xFF336699);
        box(R.id.web_view_button).setChecked(true);
        box(R.id.square_image_crop).setChecked(true);
        ((Spinner) view.findViewById(R.id.text_spinner)).setSelection(1);
        click(R.id.ok_action);
        assertEquals(app.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        // OK writes the settings row and saves the three switches as preferences.
        Settings stored = storedSettings();
        assertEquals(0xFF336699, stored.getColor());
        assertEquals(1, stored.getDefaultFormat());
        // The folder is not changed in this dialog, so it keeps its default.
        assertEquals(defaultFolder, stored.getPath());
        SvgFileOptionPreferences preferences = SvgFileOptionPreferences.newInstance();
        // The web view, square crop and background switches live in SvgFileOptionPreferences, not
        // in the settings row.
        assertTrue(preferences.hasWebViewOption() && preferences.hasSquareCrop() && !preferences.hasBackgroundColor());
        // The screen follows the switch and reloads the shown file into the web view.
        assertTrue(visible(R.id.web_view) && !visible(R.id.image_file));
        assertEquals(svg.toString(), shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Reopening the dialog shows the values that were just stored.
        openSettings();
        assertFalse(box(R.id.png_background).isChecked());
        assertEquals("#336699", text(R.id.background_color));
        assertTrue(box(R.id.web_view_button).isChecked());
        assertEquals(1, ((Spinner) view.findViewById(R.id.text_spinner)).getSelectedItemPosition());
    }

    @Test
    public void getProVersionOpensTheStorePageOrElseTheWebPage() throws Exception {
        start(null);
        openSettings();
        click(R.id.get_pro_version);
        // The first attempt is a market: link to the pro package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + SettingsDialogFragment.PRO_VERSION, market.getDataString());

        // No store app: only a browser takes the request.
        Intent page = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + SettingsDialogFragment.PRO_VERSION));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        // checkActivities makes starting an intent that no app resolves throw, so the market link
        // fails and the web link is tried next.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.get_pro_version);
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    // The image size dialog

    private void openImageSize() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_image_size);
        TestFiles.idleUntil(() -> true);
        // The size dialog is read through its window's decor view.
        view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String size() {
        // The width and height shown by the dialog, such as 200x100.
        return text(R.id.width_data) + "x" + text(R.id.height_data);
    }

    private String slideTo(int progress) {
        ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(progress);
        return size();
    }

    @Test
    public void imageSizePreviewsTheSizeAndOkSetsTheScaleOfTheNextSaveWhileCancelAndDefaultDoNot() throws Exception {
        startWith(TestFiles.svg());
        openImageSize();
        // Sliding and then pressing the negative button stores nothing.
        slideTo(150);
        click(android.R.id.button2);
        assertFalse(sizes.contains(ImageSizeDialogFragment.SIZE));
        // A stored 50 sets where the slider starts the next time the dialog opens.
        sizes.edit().putInt(ImageSizeDialogFragment.SIZE, 50).commit();
        openImageSize();
        // At 50 the preview shows 133x67, not 100x50.
        assertEquals("133x67", size());
        // The neutral button resets the size and stores 100.
        click(android.R.id.button3);
        assertEquals(100, sizes.getInt(ImageSizeDialogFragment.SIZE, 0));

        openImageSize();
        assertEquals("133x67", slideTo(50));
        assertEquals("200x100", slideTo(100));
        // At 150 both sides are 1.5 times the document's size.
        assertEquals("300x150", slideTo(150));
        assertEquals(app.getString(R.string.picture_quality, 1.5f), text(R.id.height_index));
        // The positive button stores the slider's value.
        click(android.R.id.button1);
        assertEquals(150, sizes.getInt(ImageSizeDialogFragment.SIZE, 0));
        // Each save starts from the document's own size.
        assertEquals(300, save().getWidth());
        assertEquals(300, save().getWidth());
    }

    // Web view mode

    @Test
    public void webViewModeLoadsThePageAndSavesWhatItShows() throws Exception {
        // Web view mode is chosen before start, so the file opens in the WebView.
        SvgFileOptionPreferences.newInstance().setWebViewOption(true);
        Uri svg = TestFiles.svg();
        start(new Intent(Intent.ACTION_VIEW, svg, app, ImageConverterActivity.class));
        WebView webView = activity.findViewById(R.id.web_view);
        // Save stays hidden until the page has finished loading.
        assertTrue(visible(R.id.web_view) && !visible(R.id.image_file) && !visible(R.id.save_file));
        assertEquals(svg.toString(), shadowOf(webView).getLastLoadedUrl());
        // Image size is not offered in web view mode.
        assertTrue(inMenu(R.id.action_settings) && !inMenu(R.id.action_image_size));

        // Robolectric's WebView stands in for the browser engine, which gives the view its frame
        // and says when the page has finished: the test plays that part.
        webView.setRight(300);
        webView.setBottom(200);
        // Finishing the page is what shows Save.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, svg.toString());
        TestFiles.idleUntil(() -> true);
        assertTrue(visible(R.id.save_file));
        // The PNG is 200 high, the web view's height rather than the document's 100, so the shown
        // view is what gets saved.
        assertEquals(200, save().getHeight());
    }
}
