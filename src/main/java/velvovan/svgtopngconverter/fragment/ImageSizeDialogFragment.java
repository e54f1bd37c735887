/*
 * Shows a dialog with a slider that previews the image's width and height at a chosen scale, and
 * stores the slider position as a shared preference. newInstance puts the original pixel size into
 * the arguments. onCreateDialog reads that size back, wires the slider listener, and then restores
 * the last stored progress from the "settings" preferences. The positive button saves the current
 * progress under SIZE, the neutral button stores 100, and the negative button cancels without
 * writing anything.
 */
package velvovan.svgtopngconverter.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import velvovan.svgtopngconverter.R;

public class ImageSizeDialogFragment extends AbstractDialog {

    public static final String TAG = "ImageSizeDialogFragment";
    /**
     * Argument keys for the original size in pixels; onCreateDialog reads them back, so the
     * fragment must be built through newInstance or getArguments() returns null.
     */
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    /**
     * Preference key holding the raw slider progress, where 100 means original size, in the
     * "settings" preferences file.
     */
    public static final String SIZE = "size";
    public static final String IMAGE_SIZE = "image_size";
    /**
     * Bundle key under which mLocked survives recreation through onSaveInstanceState and onCreate.
     */
    public static final String LOCKED = "locked";

    private TextView mWidth, mHeight, mSizeChange;
    private boolean mLocked;

    public static ImageSizeDialogFragment newInstance(int width, int height) {
        ImageSizeDialogFragment imageSizeDialogFragment = new ImageSizeDialogFragment();
        Bundle data = new Bundle();
        data.putInt(WIDTH, width);
        data.putInt(HEIGHT, height);
        imageSizeDialogFragment.setArguments(data);
        return imageSizeDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            mLocked = savedInstanceState.getBoolean(LOCKED);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.image_size, null);
        mWidth = (TextView) dialogView.findViewById(R.id.width_data);
        mHeight = (TextView) dialogView.findViewById(R.id.height_data);
        final SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seekBar);
        mSizeChange = (TextView) dialogView.findViewById(R.id.height_index);
        // The original dimensions stay fixed as the base of every rescale, so moving the slider
        // back and forth never compounds the scaling.
        final int widthInt = getArguments().getInt(ImageSizeDialogFragment.WIDTH);
        final int heightInt = getArguments().getInt(ImageSizeDialogFragment.HEIGHT);
        final String width = String.valueOf(widthInt);
        final String height = String.valueOf(heightInt);
        mWidth.setText(width);
        mHeight.setText(height);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to a signed factor: 100 gives 1, values above 100 grow by one
                // hundredth per step (150 gives 1.5), and values below 100 give a negative factor
                // whose size says how much to shrink.
                float scaleFactor = 1;
                if (progress == 100){
                    scaleFactor = 1;
                }else if (progress > 100){
                    scaleFactor = 1 + ((float)(progress - 100)/100);
                }else if (progress < 100 ){
                    // For example, progress 50 gives 1 + 0.5 = 1.5, and the sign is flipped to
                    // -1.5 to mark a reduction rather than an enlargement.
                    scaleFactor = 1 + ((float)(100 -  progress)/100);
                    scaleFactor = scaleFactor * -1;
                }
                // The label shows the signed factor, so a reduction appears as a negative number.
                mSizeChange.setText(getContext().getString(R.string.picture_quality, scaleFactor));

                // A positive factor multiplies and a negative one divides by its absolute value.
                // With a width of 300, progress 150 shows 450 and progress 50 shows 300 / 1.5 =
                // 200, and Math.round gives whole pixels.
                if (scaleFactor > 0 ){
                    mWidth.setText(String.valueOf(Math.round(widthInt * scaleFactor)));
                    mHeight.setText(String.valueOf(Math.round(heightInt * scaleFactor)));
                }else {
                    mWidth.setText(String.valueOf(Math.round(widthInt / Math.abs(scaleFactor))));
                    mHeight.setText(String.valueOf(Math.round(heightInt / Math.abs(scaleFactor))));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A missing key falls back to 100, which is no scaling.
        final SharedPreferences imageSize = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The listener is attached before this call, so when the stored progress differs from the
        // slider's current progress, onProgressChanged runs and the labels show the scaled size
        // right away.
        int size = imageSize.getInt(SIZE, 100);
        seekBar.setProgress(size);

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the raw progress is stored, not the computed pixel size; readers of
                        // SIZE have to apply the same mapping themselves.
                        imageSize.edit().putInt(SIZE, seekBar.getProgress()).apply();
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.default_value), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the neutral value 100 to the preferences; the slider and labels
                        // in the dialog are left unchanged.
                        imageSize.edit().putInt(SIZE, 100).apply();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancels through the fragment's dialog, so nothing is written to the
                        // preferences.
                        ImageSizeDialogFragment.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOCKED, mLocked);
    }

}
