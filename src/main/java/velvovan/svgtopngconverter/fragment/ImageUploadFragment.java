/*
 * Lets the user pick or receive an SVG file and open it for conversion, and also handles the
 * storage permission and the toolbar menu actions. onViewCreated sets up the toolbar and the add
 * button, then takes one source: an ACTION_VIEW intent's data URI, a parcelled SvgFile extra, or
 * the URI saved before recreation. Each candidate is checked by MIME type or file extension before
 * it goes to openSVG, and a mismatch goes to onFormatError. The picker launched by addFile returns
 * through onActivityResult, which applies the same check. mUri is written to the saved state so
 * that rotating the device reopens the same file.
 */
package velvovan.svgtopngconverter.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.app_data.AbstractActivity;
import velvovan.svgtopngconverter.app_data.AbstractImageServiceFragment;
import velvovan.svgtopngconverter.model.SvgFile;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.getbase.floatingactionbutton.FloatingActionButton;

import org.apache.commons.io.FilenameUtils;

public class ImageUploadFragment extends AbstractImageServiceFragment {

    public static final String TAG = "ImageUploadFragment";
    public static final String URL_DATA = "urlData";
    public static final String SHARED_SVG_FILE = "shared_svg_file";

    /**
     * Names both the preferences file and the boolean key that decide whether the permission
     * explanation dialog is shown.
     */
    public static final String SHOW_PERMISSION = "show_permission";

    /**
     * Request code that tags the file picker launched by addFile; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int RESULT_CODE = 1;
    /**
     * Request code passed with every write-storage permission request from this fragment.
     */
    public static final int WRITE_HARD_DRIVE_PERMISSION = 24;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.upload_image, container, false);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AbstractActivity am = (AbstractActivity) getActivity();
        am.setSupportActionBar(myToolbar);
        myToolbar.setTitle(R.string.image_converter_label);
        myToolbar.setTitleTextColor(Color.WHITE);

        ActionBar actionbar = am.getSupportActionBar();
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        // The back arrow appears only when the host activity was started with a parcelled SvgFile
        // extra; a launch without extras keeps the plain toolbar.
        if (actionbar != null && extras != null) {
            boolean showBackButton = extras.containsKey(SHARED_SVG_FILE);
            if (showBackButton){
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left);
            }
        }

        FloatingActionButton addFilesButton = (FloatingActionButton) view.findViewById(R.id.add_files);
        addFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFile();
            }
        });

        // The app got called from another app with a pre chosen SVG
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                // A known MIME type takes priority. Only when the resolver returns null does the
                // code fall back to the file extension taken from the URI string.
                String mimeType = getContext().getContentResolver().getType(data);
                if (mimeType != null){
                    if (mimeType.equals("image/svg+xml")) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Open external file"));
                        openSVG(data);
                    }else {
                        onFormatError(getString(R.string.format_error_message, mimeType));
                    }
                }else {
                    // FilenameUtils.getExtension returns the text after the last dot, or "" when
                    // the final path segment has no dot. "icon.svg" opens, "photo.png" reports
                    // "png" as the wrong format, and a URI with no extension is opened anyway. The
                    // comparison is case-sensitive, so "SVG" counts as a mismatch.
                    String ext = FilenameUtils.getExtension(data.toString());
                    if (!ext.equals("")) {
                        if (ext.equals("svg")){
                            openSVG(data);
                        }else {
                            onFormatError(getString(R.string.format_error_message, ext));
                        }
                    }else {
                        openSVG(data);
                    }
                }
            }else{
                // With ACTION_VIEW but no data URI, the file can still arrive as a parcelled
                // SvgFile; its original URI is kept in mUri before the same extension check is
                // applied.
                if (intent.hasExtra(SHARED_SVG_FILE)) {
                    SvgFile svgFile = intent.getParcelableExtra(SHARED_SVG_FILE);
                    Uri dataFile = svgFile.getOriginalUri();
                    // Stored before validation, so onSaveInstanceState saves this URI even when
                    // the format check below rejects it.
                    mUri = svgFile.getOriginalUri();

                    if (dataFile != null) {

                        String ext = FilenameUtils.getExtension(dataFile.toString());
                        if (!ext.equals("")) {
                            if (ext.equals("svg")){
                                openSVG(dataFile);
                            }else {
                                onFormatError(getString(R.string.format_error_message, ext));
                            }
                        }else {
                            openSVG(dataFile);
                        }
                    }
                }
            }

            // Image already opened and rotating the device
        }else if (savedInstanceState != null) {
            Uri saveInstance = savedInstanceState.getParcelable(URL_DATA);
            if (saveInstance != null){
                openSVG(saveInstance);
            }
        }
        // Runtime permissions exist from API 23. On older versions the manifest grant is enough,
        // so no check or request is made.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The rationale check returns true after an earlier denial, and then the
                // explanation dialog comes first; otherwise the system prompt is requested
                // directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showPermissionExplanation();
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_HARD_DRIVE_PERMISSION);
                }
            }
        }

    }

    /**
     * Builds the explanation dialog every time it is called, but shows it only while the stored
     * flag is true; the flag defaults to true when nothing has been saved yet.
     */
    public void showPermissionExplanation(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.permission_checkbox, null);

        final CheckBox skipCheckBox = (CheckBox) dialogView.findViewById(R.id.skip);

        final SharedPreferences settings = getContext().getSharedPreferences(SHOW_PERMISSION, Context.MODE_PRIVATE);
        boolean checkbox = settings.getBoolean(SHOW_PERMISSION, true);

        builder.setMessage(getString(R.string.storage_permission))
                .setIcon(R.drawable.ic_warning)
                .setView(dialogView)
                .setNegativeButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor edit = settings.edit();
                        // Both buttons store the inverse of the checkbox, so ticking "skip" writes
                        // false and suppresses the dialog on later calls, whichever button closes
                        // it.
                        edit.putBoolean(SHOW_PERMISSION, !skipCheckBox.isChecked());
                        edit.apply();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.set_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putBoolean(SHOW_PERMISSION, !skipCheckBox.isChecked());
                        edit.apply();
                        // Only the positive button goes on to request the permission; the negative
                        // button just records the checkbox state and closes.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                WRITE_HARD_DRIVE_PERMISSION);
                        dialog.dismiss();
                    }
                })
                .setTitle(getString(R.string.permission));

        AlertDialog dialog = builder.create();

        if (checkbox) {
            dialog.show();
        }
    }

    /**
     * Invalidates the options menu before showing the message, so the menu is rebuilt for the
     * state after the rejected file.
     */
    public void onFormatError(String format){
        getActivity().invalidateOptionsMenu();
        showErrorMessage(format);
    }

    @Override
    public void addFile() {
        try
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // From KitKat the picker uses ACTION_OPEN_DOCUMENT with a persistable URI grant, so
            // the chosen document can stay readable beyond this session. setFlags replaces any
            // earlier flags, which is why the read grant is added afterwards with addFlags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Asks the picker to offer only SVG documents, but onActivityResult still checks the
            // type it receives.
            intent.setType("image/svg+xml");
            startActivityForResult(intent, RESULT_CODE);

        } catch (ActivityNotFoundException error) {
            Crashlytics.logException(error);
            showErrorMessage(getString(R.string.file_explorer_error), getString(R.string.error_title));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_CODE) {
            // When an image is picked
            if (resultCode == Activity.RESULT_OK) {
                Uri dataFile = data.getData();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Open internal with options menu"));
                // Unlike the external-open path, a null MIME type here skips the extension check
                // and opens the URI directly.
                String mimeType = getContext().getContentResolver().getType(dataFile);
                if (mimeType != null){
                    if (mimeType.equals("image/svg+xml")) {
                        openSVG(dataFile);
                    }else {
                        onFormatError(getString(R.string.format_error_message, mimeType));
                    }
                }else {
                    openSVG(dataFile);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the currently opened URI, possibly null, for the savedInstanceState branch in
        // onViewCreated.
        outState.putParcelable(URL_DATA, mUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, and this method returns true for every item, handled
        // or not.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_settings:
                SettingsDialogFragment imageSettingsFragment = new SettingsDialogFragment();
                imageSettingsFragment.show(getFragmentManager(), SettingsDialogFragment.TAG);
                break;
            case R.id.action_add:
                addFile();
                break;
            case R.id.action_image_size:
                // The size dialog needs an already opened drawable, because it gets its intrinsic
                // width and height as the base size; with nothing opened the item does nothing.
                if (mPictureDrawable != null) {
                    ImageSizeDialogFragment.newInstance(mPictureDrawable.getIntrinsicWidth(),
                            mPictureDrawable.getIntrinsicHeight()).show(getFragmentManager(), ImageSizeDialogFragment.TAG);
                }
                break;
        }
        return true;
    }

}
