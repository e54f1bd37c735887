/*
 * Declares the operations the app uses to load SVG documents through a Glide request builder and
 * write them out as image files. Every method except generateFile returns an RxJava Observable, so
 * callers subscribe to get the result. generateFile is synchronous: it returns a String and throws
 * IOException on failure. Results are SVG documents, Uris, Strings, Booleans, or Integer/Boolean
 * pairs.
 */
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

public interface SvgFileGeneration {
    /**
     * Loads the SVG at the Uri with the supplied builder, whose model is a Uri, whose data is an
     * InputStream, and whose resource and transcoded types are both SVG.
     */
    Observable<SVG> getSVGFile(Uri uri, GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder);

    /**
     * Converts a list of SvgFile items that share one name, folder, type and background setting;
     * it emits Integer/Boolean pairs where the single-file form emits a Boolean.
     */
    Observable<Pair<Integer, Boolean>> convertSvgFiles(Activity activity, ArrayList<SvgFile> svgFiles, String fileName, String path, String type,
                                               boolean backgroundFill, int contextColor, GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder);

    Observable<Boolean> convertSvgFile(Activity activity, SvgFile svgFile, String fileName, String path, String type,
                                              boolean backgroundFill, int contextColor, GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder);

    /**
     * Works on an already loaded SVG, takes an int quality and a float resize percentage, and
     * returns its String directly.
     */
    String generateFile(Activity activity, SVG svgItem, String fileName, String pathName, String type, int quality, float resizePercentage,
                        boolean backgroundFill, int contextColor) throws IOException;

    /**
     * Unlike saveBitmap, it takes no name, folder, type or quality, and it emits a Uri instead of
     * a String.
     */
    Observable<Uri> getUriFileFromSvgLibrary(final Activity activity, final PictureDrawable pictureDrawable, final Uri svgUri,
                                                                          final float resizeCropSizePercentage,
                                                                          final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder,
                                                                          boolean backgroundFill, int contextColor);

    /**
     * Emits true once Glide's disk cache is cleared. Files that could not be deleted are logged
     * under the tag.
     */
    Observable<Boolean> clearCachedFiles(final String tag, final Activity activity);

    /**
     * Starts from a Uri rather than an SVG and emits a Uri.
     */
    Observable<Uri> saveCroppedImage(Activity activity, final Uri uriFile, String fileName, String pathName, String type);

    /**
     * Uses a WebView as the image source instead of an SVG and emits a String;
     * getUriFileFromWebView below emits a Uri from the same kind of source.
     */
    Observable<String> saveViewBitmap(final Activity activity, final WebView webView, final String fileName,
                                             final String pathName, final String type);

    Observable<Uri> getUriFileFromWebView(Activity activity, WebView webView);

    /**
     * Takes both the rendered drawable and the source Uri with a Glide request builder, plus name,
     * folder, type, quality, resize and background settings.
     */
    Observable<String> saveBitmap(final Activity activity, final PictureDrawable pictureDrawable, final Uri svgUri,
                                         final String fileName, final String pathName, final String type,
                                         final int quality, final float resizePercentage,
                                         final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder,
                                         boolean backgroundFill, int contextColor);
}
