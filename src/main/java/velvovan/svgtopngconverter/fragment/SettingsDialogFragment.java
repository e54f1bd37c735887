/*
 * Shows a full-screen settings dialog for conversion output: default format, PNG background,
 * background color, save folder, web view option and square crop. The stored Settings row is
 * loaded through the host's FileSettingsDao on an IO thread and applied to the widgets on the main
 * thread. The two switches are read from SvgFileOptionPreferences. On OK the values are written
 * both to a new Settings row and to the preferences, the host is notified if it implements
 * NoticeDialogListener, and the dialog is cancelled. mPath and mColor carry the current choice
 * across recreation, and setColor lets other code change the color while the dialog is open.
 */
package velvovan.svgtopngconverter.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.adapters.SelectAdapter;
import velvovan.svgtopngconverter.app_data.AbstractActivity;
import velvovan.svgtopngconverter.model.Select;
import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.preferences.SvgFileOptionPreferences;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.SerialSubscription;

public class SettingsDialogFragment extends AbstractDialog {

    public static final String TAG = "SettingsDialogFragment";

    /**
     * Callback the host activity can implement to react after OK has saved the settings; onAttach
     * picks it up by casting the activity.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick();
    }

    private NoticeDialogListener mListener;
    private SvgFileOptionPreferences mSvgFileOptionPreferences;
    /**
     * Holds the single load subscription so that onDestroyView can release it and the callback
     * does not touch destroyed views.
     */
    private SerialSubscription mSettingsRequest;
    private View mColorView;
    private TextView pathInfo, mColorLabel;
    private String mPath;
    private int mColor;
    private Switch mWebViewSwitch;

    public static final String COLOR = "color";
    public static final String PATH = "path";
    /**
     * Package name used to build the store links opened by getProVersion.
     */
    public static final String PRO_VERSION = "velvovan.svgtopngconverter.pro";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            mPath = savedInstanceState.getString(PATH);
            mColor = savedInstanceState.getInt(COLOR);
        }else{
            // A fresh dialog starts with white; the value is replaced once the stored settings
            // load.
            mColor = Color.WHITE;
        }

        mSvgFileOptionPreferences = SvgFileOptionPreferences.newInstance();

        // setStyle has to run before the dialog is created, so it is called here rather than in
        // onViewCreated.
        setStyle(STYLE_NO_TITLE, R.style.DialogWindow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_settings, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSettingsRequest = new SerialSubscription();

        final CheckBox pngBackground = (CheckBox) view.findViewById(R.id.png_background);
        final CheckBox squareImageCrop = (CheckBox) view.findViewById(R.id.square_image_crop);
        mColorView = view.findViewById(R.id.color);
        pathInfo = (TextView) view.findViewById(R.id.path_info);
        mColorLabel = (TextView) view.findViewById(R.id.background_color);
        mWebViewSwitch = (Switch) view.findViewById(R.id.web_view_button);
        mWebViewSwitch.setChecked(mSvgFileOptionPreferences.hasWebViewOption());
        squareImageCrop.setChecked(mSvgFileOptionPreferences.hasSquareCrop());

        String[] extentions = getResources().getStringArray(R.array.settings_default_image);
        final Spinner textSpinner = (Spinner) view.findViewById(R.id.text_spinner);

        List<String> keywords = Arrays.asList(extentions);
        List<Select> outputSelect = new ArrayList<>();

        // Each format name becomes one spinner entry, and each entry ends up with the
        // ic_select_one icon. Spinner positions follow the resource array order, which is what
        // getDefaultFormat and setDefaultFormat store.
        for (String extension : keywords) {
            int extensionIcon = R.drawable.ic_select_one;

            if(extension.equals(extentions[0])){
                extensionIcon = R.drawable.ic_select_one;
            }

            Select newSelect = new Select(extension, extensionIcon);
            outputSelect.add(newSelect);
        }

        final FileSettingsDao fileSettingsDao = getFileSettingsDao();

        final SelectAdapter selectAdapter = new SelectAdapter(getActivity(), outputSelect);

        // Loads the settings off the main thread and delivers the result on it, so every widget
        // change in the callback happens on the UI thread.
        mSettingsRequest.set(fileSettingsDao.getSettings().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Settings>() {
                    @Override
                    public void call(Settings settings) {

                        // The adapter is attached only when the load finishes, so the spinner is
                        // empty until then, and it is attached even when no settings row exists.
                        textSpinner.setAdapter(selectAdapter);
                        // When no row exists, the checkbox, color and path keep their layout
                        // defaults or restored values.
                        if (settings != null) {
                            textSpinner.setSelection(settings.getDefaultFormat());
                            pngBackground.setChecked(settings.getPngBackground());
                            // A stored color of 0 is treated as unset and replaced by white. The
                            // label masks off alpha, so 0xFF336699 shows "#336699" and white shows
                            // "#FFFFFF".
                            if (settings.getColor() != 0){
                                mColorView.setBackgroundColor(settings.getColor());
                                mColorLabel.setText(String.format("#%06X",
                                        (0xFFFFFF & settings.getColor())));
                                // This overwrites any color restored from saved state, so after
                                // recreation the stored value wins whenever a row exists.
                                mColor = settings.getColor();
                            }else {
                                mColorView.setBackgroundColor(Color.WHITE);
                                mColorLabel.setText(String.format("#%06X",
                                        (0xFFFFFF & Color.WHITE)));
                                mColor = Color.WHITE;
                            }
                            if (settings.getPath() != null){
                                mPath = settings.getPath();
                                pathInfo.setText(settings.getPath());
                            }else {
                                // Without a stored path, the default is the Pictures folder on
                                // external storage, and that default is kept in mPath so OK saves
                                // it.
                                mPath = Environment.getExternalStorageDirectory()
                                        + File.separator + Environment.DIRECTORY_PICTURES;
                                pathInfo.setText(mPath);

                            }

                        }
                    }
                }));


        View cancelButton = view.findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsDialogFragment.this.getDialog().cancel();
            }
        });

        View okButton = view.findViewById(R.id.ok_action);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings settings = new Settings();
                settings.setDefaultFormat(textSpinner.getSelectedItemPosition());
                // Quality is always written as 100; this dialog has no control for it.
                settings.setQuality(100);
                settings.setPngBackground(pngBackground.isChecked());
                if (mPath != null){
                    settings.setPath(mPath);
                }
                // Color.TRANSPARENT is 0, the same value the loader treats as unset, so a
                // transparent choice leaves the row's color at its default.
                if (mColor != Color.TRANSPARENT){
                    settings.setColor(mColor);
                }
                // The same values also go to SvgFileOptionPreferences, so they are available
                // without a database read; the path is passed even when it is null.
                mSvgFileOptionPreferences.saveSettingsPreferences(mColor, pngBackground.isChecked());
                mSvgFileOptionPreferences.setWebViewOption(mWebViewSwitch.isChecked());
                mSvgFileOptionPreferences.setPathOption(mPath);
                mSvgFileOptionPreferences.setHasSquareCrop(squareImageCrop.isChecked());
                fileSettingsDao.saveOrUpdate(settings);
                Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_LONG).show();
                if(mListener != null){
                    mListener.onDialogPositiveClick();
                }
                // Closing happens after the save and the listener call; saveOrUpdate is not waited
                // on.
                SettingsDialogFragment.this.getDialog().cancel();
            }
        });
        setHasOptionsMenu(true);

        Button getProVersion = (Button) view.findViewById(R.id.get_pro_version);
        getProVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProVersion();
            }
        });
    }

    /**
     * Tries the store app link first; when no activity handles it, ActivityNotFoundException leads
     * to the web page for the same package.
     */
    public void getProVersion(){
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentId("play_store")
                .putCustomAttribute("About Pro Version", "Opened Play Store"));
        final Uri uri = Uri.parse("market://details?id=" + PRO_VERSION);
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try{
            startActivity(goToMarket);
        } catch (final ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + PRO_VERSION)));
        }
    }

    /**
     * Updates the stored color even before the views exist; the preview is refreshed only when
     * both views have already been inflated.
     */
    public void setColor(int color){
        mColor = color;
        if (mColorView != null && mColorLabel != null) {
            mColorView.setBackgroundColor(mColor);
            mColorLabel.setText(String.format("#%06X",
                    (0xFFFFFF & color)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Path and color are saved so that onCreate can restore a choice the user has not yet
        // confirmed with OK.
        outState.putString(PATH, mPath);
        outState.putInt(COLOR, mColor);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the settings load when the view goes away, so a late result does not update
        // released widgets.
        mSettingsRequest.unsubscribe();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Use the host activity as listener if it implements the callback interface
        try {
            // A host that does not implement NoticeDialogListener leaves mListener null, and the
            // OK handler checks for null before calling it.
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, the listener stays unset
        }
    }

    /**
     * Requires the host activity to be an AbstractActivity; any other host makes this cast throw.
     */
    public FileSettingsDao getFileSettingsDao() {
        AbstractActivity am = (AbstractActivity) getActivity();
        return am.getFileSettingsDao();
    }

}
