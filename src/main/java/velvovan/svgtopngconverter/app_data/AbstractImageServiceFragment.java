/*
 * Fragment base that opens an SVG from a Uri, either through Glide, which decodes it into a
 * PictureDrawable shown in an ImageView, or in a WebView, chosen by a saved preference, and then
 * saves the shown image as a PNG through SvgFileGeneration. onViewCreated binds the views and
 * builds the Glide request builder, then loads Settings on an io thread. The save button gets its
 * click listener only once those settings arrive, and that listener picks the WebView or drawable
 * save path by the same preference. mUri is the shared state: openSVG sets it and a load error
 * clears it, and it decides whether the save button shows and which options menu is inflated. Each
 * async task sits in a SerialSubscription, so a new one cancels the previous one, and all are
 * unsubscribed in onDestroyView.
 */
package velvovan.svgtopngconverter.app_data;

import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import velvovan.svgtopngconverter.AbstractClasses.AbstractFragment;
import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.analytics.AnalyticsTracker;
import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.preferences.SvgFileOptionPreferences;
import velvovan.svgtopngconverter.svgFileGeneration.SvgFileGeneration;
import velvovan.svgtopngconverter.svgFileGeneration.SvgFileGenerationImp;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.crashlytics.android.Crashlytics;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.InputStream;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.SerialSubscription;

public class AbstractImageServiceFragment extends AbstractFragment {

    public static final String TAG = "AbstractImageServiceFragment";

    protected ProgressBar mImageLoadProgress;
    /**
     * Setting a new subscription on a SerialSubscription unsubscribes the one it held, so at most
     * one save runs at a time.
     */
    public SerialSubscription mSaveFileRequest;
    public ImageView mAddFileImage;
    protected ImageOperationsImpl mImageOperations;

    /**
     * Set only when a Glide load succeeds; saveFile does nothing while it is null.
     */
    public PictureDrawable mPictureDrawable;
    public ImageView mSVGImage;
    /**
     * Uri of the file currently open, or null when nothing is open or the last Glide load failed.
     */
    public Uri mUri;
    public FloatingActionButton mSaveButton;

    private WebView mWebView;
    private SvgFileGeneration mSvgGeneration;
    private SvgFileOptionPreferences mSvgFileOptionPreferences;
    public Settings mSettings;
    public SerialSubscription mGetSVGFileRequest;
    public SerialSubscription mGetUriForTempFile;
    public String mFileName;
    public SerialSubscription mSettingsRequest;
    public Uri mCroppedImageUri;
    public static final String IMAGE_CROPPED_URI = "imageCroppedUri";
    public static final String SETTINGS = "settings";
    public static final String IMAGE_CROPPED = "imageCropped";
    public static final String FILE_NAME = "ImageUploadFragment";
    /**
     * Reset to false each time openSVG runs, and carried across recreation through the saved
     * state.
     */
    private boolean mImageCropped;
    /**
     * Decodes a Uri's InputStream into an SVG and then a PictureDrawable; it is built in
     * onViewCreated and stays null before that.
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> mRequestBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts false, so a fresh fragment with no saved state counts as uncropped.
        mImageCropped = false;
        if (savedInstanceState != null) {
            this.mFileName = savedInstanceState.getString(FILE_NAME);
            this.mSettings = savedInstanceState.getParcelable(SETTINGS);
            this.mImageCropped = savedInstanceState.getBoolean(IMAGE_CROPPED, false);
            this.mCroppedImageUri = savedInstanceState.getParcelable(IMAGE_CROPPED_URI);
        }
        // Created once per fragment instance, so these survive the view being torn down and
        // rebuilt.
        mSvgGeneration = new SvgFileGenerationImp();
        mSvgFileOptionPreferences = SvgFileOptionPreferences.newInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates, so the layout comes from AbstractFragment.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default preference data is set up before any option such as the WebView choice or
        // background color is read below.
        mSvgFileOptionPreferences.setDefaultData();
        // New SerialSubscriptions are made on each view creation because onDestroyView
        // unsubscribes the old ones, and an unsubscribed SerialSubscription would cancel anything
        // set on it later.
        mSettingsRequest = new SerialSubscription();
        mSaveFileRequest = new SerialSubscription();
        mGetSVGFileRequest = new SerialSubscription();
        mGetUriForTempFile = new SerialSubscription();
        mImageOperations = new ImageOperationsImpl(getContext());
        mRequestBuilder = mImageOperations.getSVGRequestBuilder(getContext());

        mSaveButton = (FloatingActionButton) view.findViewById(R.id.save_file);
        // The save button stays hidden until a file has loaded and setSaveButtonVisibility shows
        // it.
        mSaveButton.setVisibility(View.GONE);

        mSVGImage = (ImageView) view.findViewById(R.id.image_file);
        // A software layer is used because hardware-accelerated canvases on older Android versions
        // cannot draw the Picture behind a PictureDrawable.
        mSVGImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mAddFileImage = (ImageView) view.findViewById(R.id.image_file_icon);
        mImageLoadProgress = (ProgressBar) view.findViewById(R.id.imageSpinner);

        mWebView = (WebView) view.findViewById(R.id.web_view);

        setHasOptionsMenu(true);

        FileSettingsDao fileSettingsDao = getFileSettingsDao();

        // Settings are read on an io thread and delivered on the main thread, where the views
        // below are touched.
        mSettingsRequest.set(fileSettingsDao.getSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Settings>() {
                    @Override
                    public void call(Settings settings) {
                        mSettings = settings;
                        // If a file was already opened before the settings arrived, it is reopened
                        // so the load can use them, for example to set the background color.
                        if (mAddFileImage.getVisibility() == View.GONE && mUri != null) {
                            openSVG(mUri);
                        }
                        // The listener is attached only here, so both save paths read mSettings
                        // only after it has been set from this result.
                        mSaveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The preference is checked at tap time, so changing the option
                                // later switches the save path without attaching a new listener.
                                if (mSvgFileOptionPreferences.hasWebViewOption()) {
                                    saveWebViewFile(mSettings);
                                } else {
                                    saveFile(mSettings, mUri);
                                }
                            }
                        });
                    }
                }));
    }

    /**
     * After the options dialog is confirmed, shows either the WebView or the ImageView to match
     * the current preference, then rebuilds the menu and reloads the open file.
     */
    public void onDialogPositiveClick() {
         if (mSvgFileOptionPreferences.hasWebViewOption()) {
            if(mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                mSVGImage.setVisibility(View.GONE);
            }
        } else {
             if(mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mSVGImage.setVisibility(View.VISIBLE);
            }
        }

        getActivity().invalidateOptionsMenu();
        // The file is reloaded only when one is open, so the new background color and renderer
        // apply to it.
        if(mSVGImage != null && mUri != null) {
            mSVGImage.setBackgroundColor(mSvgFileOptionPreferences.getSavedBackgroundColor());
            openSVG(mUri);
        }
    }

    public void openWithWebView(Uri uri) {
        if(mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
            mSVGImage.setVisibility(View.GONE);
        }
        // Hides the add-file placeholder icon as soon as loading starts.
        mAddFileImage.setVisibility(View.GONE);

        mWebView.loadUrl(uri.toString());
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        // With LOAD_CACHE_ONLY the WebView serves resources only from its cache and never from the
        // network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        mWebView.setBackgroundColor(mSvgFileOptionPreferences.getSavedBackgroundColor());
        if (mImageLoadProgress != null) {
            mImageLoadProgress.setVisibility(View.VISIBLE);
        }
        // A new client is installed on each call; the spinner shown above stays until
        // onPageFinished hides it.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AnalyticsTracker.INSTANCE.trackWebViewOpenError();
            }

            @Override
            public void onPageFinished(WebView view, String urlData) {
                if (mImageLoadProgress != null) {
                    mImageLoadProgress.setVisibility(View.GONE);
                }
                // getActivity() returns null once the fragment is detached, so a page that
                // finishes late throws here; the exception is logged rather than crashing.
                try {
                    getActivity().invalidateOptionsMenu();
                    setSaveButtonVisibility();
                    AnalyticsTracker.INSTANCE.trackWebViewOpenSuccess();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Depends only on mUri: the button shows whenever a file is open, even while it is still
     * loading.
     */
    public void setSaveButtonVisibility() {
        if(mUri != null) {
            mSaveButton.setVisibility(View.VISIBLE);
        } else {
            mSaveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the WebView's current contents to a bitmap and saves it as "SVG_converted" with type
     * "png" under the settings path. Nothing happens if the view was never bound. The parameter
     * hides the field of the same name. The spinner shows on subscribe and hides on terminate,
     * which covers both success and error.
     */
    public void saveWebViewFile(Settings mSettings) {

        if (mWebView != null) {
            String fileType = "png";
            String fileName = "SVG_converted";
            // Setting this on mSaveFileRequest cancels any save that is still running.
            mSaveFileRequest.set(mSvgGeneration.saveViewBitmap(getActivity(), mWebView, fileName,
                    mSettings.getPath(), fileType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (mImageLoadProgress != null) {
                                mImageLoadProgress.setVisibility(View.VISIBLE);
                            }
                        }
                    }).doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            if (mImageLoadProgress != null) {
                                mImageLoadProgress.setVisibility(View.GONE);
                            }
                        }
                    }).subscribe(new Action1<String>() {
                        @Override
                        public void call(String path) {
                            showSavedImageStatus();
                            AnalyticsTracker.INSTANCE.trackWebViewFileGeneratedSuccess();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            AnalyticsTracker.INSTANCE.trackWebViewFileGeneratedError();
                            showErrorMessage(getContext().getString(R.string.error_save_image),
                                    getContext().getString(R.string.error_title));
                        }
                    }));
        }
    }

    /**
     * Saves the decoded PictureDrawable as a PNG at quality 100, scaled by the saved scale factor,
     * with the background color from settings applied when the background option is on. The file
     * name and type match the WebView path. It is a no-op until a Glide load has succeeded.
     */
    public void saveFile(Settings mSettings, Uri originaluri) {
        if (mPictureDrawable != null) {
            String fileType = "png";
            String fileName = "SVG_converted";
            mSaveFileRequest.set(mSvgGeneration.saveBitmap(getActivity(), mPictureDrawable, originaluri, fileName,
                    mSettings.getPath(), fileType, 100, mSvgFileOptionPreferences.getScaleFactor(),
                    getSVGRequest(),
                    mSvgFileOptionPreferences.hasBackgroundColor(), mSettings.getColor())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (mImageLoadProgress != null) {
                                mImageLoadProgress.setVisibility(View.VISIBLE);
                            }
                            // The button is disabled for the whole save so repeated taps cannot
                            // start overlapping saves; doOnTerminate enables it again after either
                            // outcome.
                            setSaveButtonEnabled(false);
                        }
                    }).doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            if (mImageLoadProgress != null) {
                                mImageLoadProgress.setVisibility(View.GONE);
                            }
                            setSaveButtonEnabled(true);
                        }
                    }).subscribe(new Action1<String>() {
                        @Override
                        public void call(String path) {
                            showSavedImageStatus();
                            setSaveButtonEnabled(true);
                            AnalyticsTracker.INSTANCE.trackFileGeneratedSuccess();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            AnalyticsTracker.INSTANCE.trackFileGeneratedError();
                            // Unlike the WebView path, a failure here is also sent to Crashlytics
                            // before the dialog is shown.
                            Crashlytics.logException(throwable);
                            showErrorMessage(getContext().getString(R.string.error_save_image),
                                    getContext().getString(R.string.error_title));
                        }
                    }));
        }
    }

    /**
     * Skips the call when the button has not been bound yet.
     */
    public void setSaveButtonEnabled(boolean enabled) {
        if (mSaveButton != null) {
            mSaveButton.setEnabled(enabled);
        }
    }

    /**
     * A null Uri is ignored entirely and mUri keeps its old value; otherwise the preference picks
     * Glide or the WebView.
     */
    public void openSVG(Uri fileName) {
        mImageCropped = false;
        if (fileName != null) {
            mUri = fileName;
            if (!mSvgFileOptionPreferences.hasWebViewOption()) {
                openWithGlide(fileName);
            } else {
                openWithWebView(fileName);
            }
        }
    }

    public void openWithGlide(Uri fileName) {
            getActivity().invalidateOptionsMenu();
            mUri = fileName;
            if (mImageLoadProgress != null) {
                // Glide shows its own placeholder drawable while loading, so the spinner is hidden
                // on this path.
                mImageLoadProgress.setVisibility(View.GONE);
            }
            if(mWebView != null && mSVGImage != null) {
                mWebView.setVisibility(View.GONE);
                mSVGImage.setVisibility(View.VISIBLE);
            }
            mAddFileImage.setVisibility(View.GONE);
            // Without a builder, which only happens before onViewCreated, nothing is loaded and
            // only the save button visibility is updated.
            if (mRequestBuilder != null) {
                // SOURCE caches the original file data, placeholder shows while decoding, and
                // broken_doc shows if the load fails.
                mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.loading_text)
                        .load(fileName)
                        .error(R.drawable.broken_doc)
                        .listener(new RequestListener<Uri, PictureDrawable>() {
                            @Override
                            public boolean onException(Exception e, Uri model, Target<PictureDrawable> target, boolean isFirstResource) {
                                AnalyticsTracker.INSTANCE.trackOpenError();
                                mUri = null;
                                getActivity().invalidateOptionsMenu();
                                showErrorMessage(getString(R.string.svg_file_error), getString(R.string.error_title));
                                mAddFileImage.setVisibility(View.VISIBLE);
                                mSVGImage.setBackgroundResource(R.drawable.dotted_bg);
                                mSVGImage.setImageDrawable(null);
                                setSaveButtonVisibility();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(PictureDrawable resource, Uri model, Target<PictureDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                AnalyticsTracker.INSTANCE.trackOpenSuccess();
                                getActivity().invalidateOptionsMenu();
                                mPictureDrawable = resource;
                                mAddFileImage.setVisibility(View.GONE);
                                setSaveButtonVisibility();
                                if (mSettings != null) {
                                    mSVGImage.setBackgroundColor(mSettings.getColor());
                                }
                                return false;
                            }
                        }).into(mSVGImage);
            } else {
                setSaveButtonVisibility();
            }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FILE_NAME, mFileName);
        outState.putParcelable(SETTINGS, mSettings);
        outState.putBoolean(IMAGE_CROPPED, mImageCropped);
        outState.putParcelable(IMAGE_CROPPED_URI, mCroppedImageUri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mUri != null) {
            menu.clear();
            if (!mSvgFileOptionPreferences.hasWebViewOption()) {
                inflater.inflate(R.menu.menu_image_resize, menu);
            } else {
                inflater.inflate(R.menu.menu_image_web_view, menu);
            }
        } else {
            menu.clear();
            inflater.inflate(R.menu.upload_image_menu, menu);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSettingsRequest.unsubscribe();
        mSaveFileRequest.unsubscribe();
        mGetSVGFileRequest.unsubscribe();
        mGetUriForTempFile.unsubscribe();
    }
}
