/*
 * Base fragment that gives subclasses shared helpers: alert dialogs for errors and for a finished
 * save, two Glide request builders that load an SVG from a Uri, access to the host activity's
 * FileSettingsDao, and a picker launch for SVG documents. The two request builders build the same
 * stream-to-SVG pipeline and differ only in the final transcode step. addFile starts the picker
 * with RESULT_CODE, so the chosen file comes back to this fragment's onActivityResult under that
 * request code.
 */
package velvovan.svgtopngconverter.AbstractClasses;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.app_data.AbstractActivity;
import velvovan.svgtopngconverter.svgDecoder.SvgDecoder;
import velvovan.svgtopngconverter.svgDecoder.SvgDrawableTranscoder;
import velvovan.svgtopngconverter.svgDecoder.SvgTranscoder;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.crashlytics.android.Crashlytics;

import java.io.InputStream;

public class AbstractFragment extends Fragment {


    /**
     * Request code that addFile passes to startActivityForResult; a result handler compares the
     * returned requestCode against it.
     */
    public static final int RESULT_CODE = 1;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ImageView image = new ImageView(getActivity());


        image.setImageResource(R.drawable.menu_button);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Shows a warning dialog with the given message and title; the OK listener is empty, so
     * pressing it only closes the dialog.
     */
    public void showErrorMessage(String exception, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(exception)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
//                        Do nothing
                    }

                })
                .setTitle(title);

        final AlertDialog dialog = builder.create();

        dialog.show();
    }


    /**
     * Loads a Uri as an InputStream, parses it into an SVG with SvgDecoder and turns it into a
     * PictureDrawable for an ImageView, with a fade-in. The source encoder stores the raw stream
     * in Glide's disk cache, and the cache decoder parses that cached file through SvgDecoder
     * again, so a cache hit goes through the same parsing as a fresh load.
     */
    public GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> getSVGRequestBuilder() {

        return Glide.with(this)
                .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .animate(android.R.anim.fade_in);

    }

    /**
     * The same request, giving the parsed SVG itself, for the converters to draw at any size.
     */
    public GenericRequestBuilder<Uri, InputStream, SVG, SVG> getSVGRequest() {

        return Glide.with(this)
                .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgTranscoder(), SVG.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                .decoder(new SvgDecoder());
    }

    /**
     * Casts the host activity, so this fragment must be attached to an AbstractActivity; any other
     * host throws ClassCastException.
     */
    public FileSettingsDao getFileSettingsDao() {
        return ((AbstractActivity) getActivity()).getFileSettingsDao();
    }


    /**
     * Same dialog as the two-argument form, with the title fixed to the error_title string.
     */
    public void showErrorMessage(String exception) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(exception)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
//                        Do nothing
                    }

                })
                .setTitle(R.string.error_title);

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Confirms a finished save with a done icon and title; OK only dismisses the dialog.
     */
    public void showSavedImageStatus() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.file_was_saved)
                .setPositiveButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }

                })
                .setIcon(R.drawable.ic_done)
                .setTitle(getString(R.string.done));

        final AlertDialog dialog = builder.create();

        dialog.show();
    }


    public void addFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // From KitKat on, the action becomes ACTION_OPEN_DOCUMENT with a persistable grant
            // flag; setFlags replaces any earlier flags, and the read grant is added after the
            // branch so both paths carry it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Restricts the picker to documents of the SVG MIME type.
            intent.setType("image/svg+xml");
            startActivityForResult(intent, RESULT_CODE);

        } catch (ActivityNotFoundException error) {
            // No app on the device handles the intent, so the exception is reported to Crashlytics
            // and the user sees the file explorer error instead of a crash.
            Crashlytics.logException(error);
            showErrorMessage(getString(R.string.file_explorer_error), getString(R.string.error_title));
        }
    }


}
