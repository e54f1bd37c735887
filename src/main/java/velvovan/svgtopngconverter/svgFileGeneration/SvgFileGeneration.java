package velvovan.svgtopngconverter.svgFileGeneration;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebView;

import velvovan.svgtopngconverter.model.SvgFile;

import com.bumptech.glide.GenericRequestBuilder;
import com.caverock.androidsvg.SVG;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import rx.Observable;

/**
 * Contract for loading SVG files and writing them out as image files. Most results are delivered
 * through rx Observables.
 */
public interface SvgFileGeneration {
    Observable<SVG> getSVGFile(Uri imageSelected, GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder);

    /**
     * Batch form of convertSvgFile over the given list. Each emitted pair carries an Integer and a
     * Boolean result.
     */
    Observable<Pair<Integer, Boolean>> convertSvgFiles(Activity activity, ArrayList<SvgFile> isSelectedFiles, String size, String selectExtension, String path,
                                               boolean isTransparentSelected, int bckColor, GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder);

    Observable<Boolean> convertSvgFile(Activity activity, SvgFile svgFile, String size, String selectExtension, String path,
                                              boolean isTransparentSelected, int bckColor, GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder);

    /**
     * The only blocking member. It returns a String and reports write failures as IOException
     * instead of through an Observable.
     */
    String generateFile(Activity context, SVG mSVG, String imageSizeSelected, String selectExtension, String path, int picWidth, float imageSizeSelectedFactor,
                        boolean isTransparentSelected, int bckColor) throws IOException;

    Observable<Uri> getUriFileFromSvgLibrary(final Activity activity, final PictureDrawable drawable, final Uri imageSelected,
                                                                          final float imageSizeSelectedFactor,
                                                                          final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder,
                                                                          boolean isTransparentSelected, int bckColor);

    /**
     * Emits a Boolean once files under the given path are cleared.
     */
    Observable<Boolean> clearCachedFiles(final String path, final Activity activity);

    Observable<Uri> saveCroppedImage(Activity activity, final Uri mUri, String size, String selectedExtension, String path);

    /**
     * WebView-based output path, used instead of rendering through the SVG library.
     */
    Observable<String> saveViewBitmap(final Activity activity, final WebView webView, final String path,
                                             final String selectedSize, final String selectedExtension);

    Observable<Uri> getUriFileFromWebView(Activity activity, WebView webView);

    /**
     * Takes both the rendered drawable and the source Uri with a Glide request builder, plus size,
     * extension, background and transparency settings.
     */
    Observable<String> saveBitmap(final Activity activity, final PictureDrawable drawable, final Uri imageSelected,
                                         final String path, final String imageSizeSelected, final String selectExtension,
                                         final int picWidth, final float imageSizeSelectedFactor,
                                         final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder,
                                         boolean isTransparentSelected, int bckColor);
}
