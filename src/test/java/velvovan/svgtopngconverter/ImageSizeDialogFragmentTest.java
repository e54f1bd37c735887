package velvovan.svgtopngconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import velvovan.svgtopngconverter.fragment.ImageSizeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeDialogFragmentTest extends ConverterScreenBase {

    private final SharedPreferences settings = app.getSharedPreferences("settings", 0);
    private AlertDialog dialog;

    private void openImageSize() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_image_size);
        TestFiles.idleUntil(() -> true);
        dialog = (AlertDialog) ((ImageSizeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImageSizeDialogFragment.TAG)).getDialog();
    }

    private void slide(int progress) {
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress);
    }

    private String size() {
        return ((TextView) dialog.findViewById(R.id.width_data)).getText() + "x"
                + ((TextView) dialog.findViewById(R.id.height_data)).getText();
    }

    private void press(int button) throws Exception {
        dialog.getButton(button).performClick();
        TestFiles.idleUntil(() -> true);
    }

    @Test
    public void previewsTheSizeAndOkSetsTheScaleOfTheNextSave() throws Exception {
        startWith(TestFiles.document(TestFiles.SVG, "image/svg+xml"));
        openImageSize();
        assertEquals("200x100", size());

        slide(150);
        assertEquals("300x150", size());
        assertEquals(app.getString(R.string.picture_quality, 1.5f),
                ((TextView) dialog.findViewById(R.id.height_index)).getText().toString());
        slide(50);
        assertEquals("133x67", size());
        slide(100);
        assertEquals("200x100", size());

        slide(150);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(150, settings.getInt(ImageSizeDialogFragment.SIZE, 0));
        assertEquals(300, BitmapFactory.decodeFile(save().getPath()).getWidth());
    }

    @Test
    public void cancelStoresNothingAndDefaultStoresTheOriginalSize() throws Exception {
        startWith(TestFiles.document(TestFiles.SVG, "image/svg+xml"));
        openImageSize();
        slide(150);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.contains(ImageSizeDialogFragment.SIZE));

        settings.edit().putInt(ImageSizeDialogFragment.SIZE, 50).commit();
        openImageSize();
        assertEquals("133x67", size());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(100, settings.getInt(ImageSizeDialogFragment.SIZE, 0));
    }
}
