package velvovan.svgtopngconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.DatabaseUtil.MySQLiteHelper;
import velvovan.svgtopngconverter.adapters.SelectAdapter;
import velvovan.svgtopngconverter.fragment.SettingsDialogFragment;
import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.preferences.SvgFileOptionPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogFragmentTest extends ConverterScreenBase {

    private View openSettings() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        TestFiles.idleUntil(() -> true);
        return settingsDialog().getView();
    }

    private SettingsDialogFragment settingsDialog() {
        return (SettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsDialogFragment.TAG);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean checked(View view, int id) {
        return ((CheckBox) view.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheSettingsAndOkStoresThemAndUpdatesTheScreen() throws Exception {
        Uri svg = TestFiles.document(TestFiles.SVG, "image/svg+xml");
        startWith(svg);
        View view = openSettings();

        Spinner formats = view.findViewById(R.id.text_spinner);
        assertTrue(formats.getAdapter() instanceof SelectAdapter);
        assertEquals(app.getResources().getStringArray(R.array.settings_default_image).length, formats.getAdapter().getCount());
        assertTrue(checked(view, R.id.png_background));
        assertEquals("#FFFFFF", text(view, R.id.background_color));
        assertEquals(Color.WHITE, ((ColorDrawable) view.findViewById(R.id.color).getBackground()).getColor());
        String defaultFolder = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES;
        assertEquals(defaultFolder, text(view, R.id.path_info));
        assertFalse(((Switch) view.findViewById(R.id.web_view_button)).isChecked());
        assertFalse(checked(view, R.id.square_image_crop));

        ((CheckBox) view.findViewById(R.id.png_background)).setChecked(false);
        settingsDialog().setColor(0xFF336699);
        ((Switch) view.findViewById(R.id.web_view_button)).setChecked(true);
        ((CheckBox) view.findViewById(R.id.square_image_crop)).setChecked(true);
        view.findViewById(R.id.ok_action).performClick();
        TestFiles.idleUntil(() -> true);

        assertEquals(app.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertNull(settingsDialog());
        Settings stored = new FileSettingsDao(app).getSettings().toBlocking().first();
        assertFalse(stored.getPngBackground());
        assertEquals(0xFF336699, stored.getColor());
        assertEquals(defaultFolder, stored.getPath());
        SvgFileOptionPreferences preferences = SvgFileOptionPreferences.newInstance();
        assertTrue(preferences.hasWebViewOption());
        assertTrue(preferences.hasSquareCrop());
        assertFalse(preferences.hasBackgroundColor());
        // The screen follows the switch and reloads the shown file into the web view.
        assertTrue(visible(R.id.web_view));
        assertFalse(visible(R.id.image_file));
        assertEquals(svg.toString(), shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());

        view = openSettings();
        assertFalse(checked(view, R.id.png_background));
        assertEquals("#336699", text(view, R.id.background_color));
        assertTrue(((Switch) view.findViewById(R.id.web_view_button)).isChecked());
    }

    @Test
    public void cancelClosesAndStoresNothing() throws Exception {
        start(null);
        View view = openSettings();
        ((CheckBox) view.findViewById(R.id.png_background)).setChecked(false);
        view.findViewById(R.id.cancel_action).performClick();
        TestFiles.idleUntil(() -> true);

        assertNull(settingsDialog());
        assertEquals(0, new FileSettingsDao(app).count(MySQLiteHelper.TABLE_SETTINGS, "1"));
        assertTrue(SvgFileOptionPreferences.newInstance().hasBackgroundColor());
    }

    @Test
    public void getProVersionOpensTheStorePageOrElseTheWebPage() throws Exception {
        start(null);
        openSettings().findViewById(R.id.get_pro_version).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + SettingsDialogFragment.PRO_VERSION, market.getDataString());

        // No store app: only a browser takes the request.
        Intent page = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + SettingsDialogFragment.PRO_VERSION));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        settingsDialog().getView().findViewById(R.id.get_pro_version).performClick();
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
