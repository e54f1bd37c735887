package velvovan.svgtopngconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.model.Settings;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts ImageConverterActivity as the app joins it, and works its upload screen as a user would.
 */
public abstract class ConverterScreenBase {

    protected final Context app = RuntimeEnvironment.getApplication();
    protected ActivityController<ImageConverterActivity> controller;
    protected ImageConverterActivity activity;

    @Before
    public void setUp() throws Exception {
        TestFiles.setUp();
    }

    protected void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ImageConverterActivity.class, intent).setup();
        activity = controller.get();
        TestFiles.idleUntil(() -> true);
    }

    protected void startWith(Uri uri) throws Exception {
        start(new Intent(Intent.ACTION_VIEW, uri, app, ImageConverterActivity.class));
        waitForOutcome();
    }

    protected void waitForOutcome() throws Exception {
        TestFiles.idleUntil(() -> visible(R.id.save_file) || TestFiles.dialogMessage() != null);
    }

    protected boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected boolean inMenu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    protected void assertPictureShown() {
        Drawable picture = ((ImageView) activity.findViewById(R.id.image_file)).getDrawable();
        assertTrue(picture instanceof PictureDrawable);
        assertEquals(200, picture.getIntrinsicWidth());
        assertFalse(visible(R.id.image_file_icon));
        assertTrue(visible(R.id.save_file));
    }

    protected void pick(Uri uri) throws Exception {
        activity.findViewById(R.id.add_files).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitForOutcome();
    }

    protected File save() throws Exception {
        activity.findViewById(R.id.save_file).performClick();
        TestFiles.idleUntil(() -> TestFiles.dialogMessage() != null);
        assertEquals(app.getString(R.string.file_was_saved), TestFiles.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        File[] saved = new File(storedSettings().getPath()).listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    protected Settings storedSettings() {
        return new FileSettingsDao(app).getSettings().toBlocking().first();
    }

}
