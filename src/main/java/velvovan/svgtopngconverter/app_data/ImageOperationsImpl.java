package velvovan.svgtopngconverter.app_data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;

import velvovan.svgtopngconverter.model.Settings;
import velvovan.svgtopngconverter.svgDecoder.SvgDecoder;
import velvovan.svgtopngconverter.svgDecoder.SvgDrawableTranscoder;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;

/**
 * Class that operates with the images
 */
public class ImageOperationsImpl {
    private Context mContext;
    public static final String TAG = "ImageOperationsImpl";

    /**
     * This is appended to the file name before the extension, for example "_2024_01_31_03_04_05"
     * with a 12-hour hour field.
     */
    public static final String TIME_SAVE_FORMAT = "_yyyy_MM_dd_hh_mm_ss";

    public ImageOperationsImpl(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Converts a PictureDrawable object into a bitmap
     * @param pictureDrawable The pictureDrawable to convert
     * @param settings This is used in case the user has selected a jpeg format, so we can fill the background white
     * @return The generated bitmap
     */
    private Bitmap pictureDrawableToBitmap(PictureDrawable pictureDrawable, Settings settings) {
        int width = pictureDrawable.getIntrinsicWidth();
        int height = pictureDrawable.getIntrinsicHeight();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // A chosen background colour takes priority. Without one, format 1 (JPEG) gets white
        // because JPEG has no alpha. Any other format is left transparent.
        if(settings.getPngBackground()) {
            canvas.drawColor(settings.getColor());
        } else if(settings.getDefaultFormat() == 1) {
            //Jpeg has no transparency, so the background will be white
            canvas.drawColor(Color.WHITE);
        }
        canvas.drawPicture(pictureDrawable.getPicture());
        return bmp;
    }

    /**
     * Provides a GenericRequestBuilder object set with the specialized svg requirements
     * @param context This is needed to build the request
     * @return The builder with the required settings
     */
    public GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> getSVGRequestBuilder (Context context){
        // Glide stores the raw source stream in its cache and decodes it back through SvgDecoder.
        // The parsed SVG is then transcoded to a PictureDrawable for display.
        return Glide.with(context).using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .animate(android.R.anim.fade_in);
    }

    /**
     * Calculates the scale factor using the image size submited by the user in the settings screen
     * @param context For getting the shared preferences
     * @return The scale factor, negative when the image has to be shrunk
     */
    public float getScaleFactor(Context context) {
        float scale = 1f;
        // The setting is a percentage where 100 means original size and the default is 100 when
        // nothing is stored. A negative result marks a shrink, and callers divide by its absolute
        // value instead of multiplying.
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int size = pref.getInt("size", 100);
        if(size == 100) {
            return 1f;
        } else if(size > 100){
            // Growth example: size 150 gives 1 + 50/100 = 1.5, so a 200 px side becomes 300 px.
            int actualSize = size - 100;
            scale = 1f + (actualSize/100f);
        }else if(size < 100) {
            // Shrink example: size 50 gives -(1 + 50/100) = -1.5, so a 200 px side becomes 200 /
            // 1.5, about 133 px. Size 0 gives -2, which halves.
            int differenceSize = 100 - size;
            scale = 1f + (differenceSize/100f);
            scale *= -1f;
        }
        return scale;
    }

    /**
     * Saves the pctureDrawable provided
     * @param pictureDrawable The pictureDrawable to save, surely provided by glide
     * @param settings The app settings
     * @param context This is needed for getting the shared prefs
     * @param mUri the last source uri
     * @param fileName The file name without the date and the extension
     * @param type The extension of the file
     * @param quality the quality percent
     * @return An observable that emits the path of the stored file
     */
    public Observable<String> saveBitmap(final PictureDrawable pictureDrawable, final Settings settings,
                                         final Context context, final Uri mUri, final String fileName,
                                         final String type, final int quality) {

        // Nothing runs until subscription, and the work then happens on the subscribing thread.
        // Success emits exactly one absolute path followed by onCompleted. Every failure ends in
        // onError.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    Bitmap bitmapToSave = null;

                    // With no source Uri, pictureDrawable must be non-null, since it is then the
                    // only image source.
                    if(mUri == null) {
                        //If a valid value is not received, get from pictureDrawable
                        bitmapToSave = pictureDrawableToBitmap(pictureDrawable, settings);
                    } else {
                        InputStream is = context.getContentResolver().openInputStream(mUri);

                        //Open the file with androidsvg
                        SVG svg;
                        try { svg = SVG.getFromInputStream(is); } finally { if (is != null) { is.close(); } }

                        float scaleFactor = getScaleFactor(context);
                        // androidsvg reports -1 when the document has no height. In that case, and
                        // also when the factor is exactly 1, the size comes from the Glide
                        // drawable if one was given, scaled by the same rule.
                        if(scaleFactor != 1f && svg.getDocumentHeight() != -1) {
                            if(scaleFactor > 0f) {
                                svg.setDocumentHeight(svg.getDocumentHeight() * scaleFactor);
                                svg.setDocumentWidth(svg.getDocumentWidth() * scaleFactor);
                            } else {
                                svg.setDocumentHeight(svg.getDocumentHeight() / Math.abs(scaleFactor));
                                svg.setDocumentWidth(svg.getDocumentWidth() / Math.abs(scaleFactor));
                            }
                        } else if(pictureDrawable != null) { //Looks like some adaptative svgs don't have intrinstic width and height
                            int height;
                            int width;

                            if(scaleFactor != 1f) {
                                if (scaleFactor > 0f) {
                                    height = Math.round(pictureDrawable.getIntrinsicHeight() * scaleFactor);
                                    width = Math.round(pictureDrawable.getIntrinsicWidth() * scaleFactor);
                                } else {
                                    height = Math.round(pictureDrawable.getIntrinsicHeight() / Math.abs(scaleFactor));
                                    width = Math.round(pictureDrawable.getIntrinsicWidth() / Math.abs(scaleFactor));
                                }
                            } else {
                                height = pictureDrawable.getIntrinsicHeight();
                                width =  pictureDrawable.getIntrinsicWidth();
                            }

                            svg.setDocumentWidth(width);
                            svg.setDocumentHeight(height);
                        }

                        Bitmap mutableBitmap = null;

                        //Try to create the bitmap, if there isn't enough memory, log the svg dimensions
                        try {
                            // RGB_565 is used only when a solid background is painted, because no
                            // alpha is needed. Otherwise ARGB_8888 keeps transparency. A width or
                            // height still at -1 here makes createBitmap throw, and the outer
                            // catch reports that through onError.
                            mutableBitmap = Bitmap.createBitmap(Math.round(svg.getDocumentWidth()),
                                    Math.round(svg.getDocumentHeight()),
                                    settings.getPngBackground() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            if(Fabric.isInitialized()) {
                                Crashlytics.setFloat("Last SVG width", svg.getDocumentWidth());
                                Crashlytics.setFloat("last SVG height", svg.getDocumentHeight());
                            }
                            subscriber.onError(e);
                            return;
                        }

                        if (mutableBitmap != null) {
                            Canvas newCanvas = new Canvas(mutableBitmap);

                            if (settings.getPngBackground()) {
                                newCanvas.drawColor(settings.getColor());
                            }

                            //Draw the vector inside the canvas
                            svg.renderToCanvas(newCanvas);
                            bitmapToSave = mutableBitmap;
                        }
                    }

                    //Here the image is loaded, then, we need save it

                    //Get the pictures directory
                    String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES;

                    File directory = new File(path);

                    if(!directory.exists()) {
                        // mkdir creates only the last directory level, and its result is not
                        // checked. If the directory is still missing, opening the output stream
                        // throws and ends in onError.
                        directory.mkdir();
                    }

                    // The name only changes once per second, and hh is a 12-hour field. Two saves
                    // with the same fileName and type in the same second get the same File.
                    String formattedDate = DateFormat.format(TIME_SAVE_FORMAT, new Date()).toString();

                    // filename
                    File file = new File(directory, fileName + formattedDate + "." + type);

                    //With that the file is created

                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    //Depending on the settings, it compress the requested format

                    if(bitmapToSave != null) {
                        // The extension string picks the encoder and is compared case-sensitively.
                        // Anything other than "jpeg" or "webp" is written as PNG, where Android
                        // ignores quality because PNG is lossless.
                        if (type.equals("jpeg")) {
                            bitmapToSave.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                        } else if (type.equals("webp")) {
                            bitmapToSave.compress(Bitmap.CompressFormat.WEBP, quality, bos);
                        } else {
                            bitmapToSave.compress(Bitmap.CompressFormat.PNG, quality, bos);
                        }
                    }

                    bos.flush();
                    bos.close();

                    galleryAddPic(file);

                    // The bitmap is recycled only after compression has finished writing it, on
                    // both the Uri and the drawable paths.
                    if(bitmapToSave != null) { bitmapToSave.recycle(); }

                    subscriber.onNext(file.getAbsolutePath());
                    subscriber.onCompleted();

                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Same than the last method but for saving an external url vector
     * @param pictureDrawable The pictureDrawable to save, surely provided by glide
     * @param settings The app settings
     * @param context This is needed for getting the shared prefs
     * @param uri the last source url
     * @param fileName The file name without the date and the extension
     * @param type The extension of the file
     * @param quality the quality percent
     * @return An observable that emits the path of the stored file
     */
    public Observable<String> saveBitmapExternalUrl(final PictureDrawable pictureDrawable, final Settings settings,
                                                    final Context context, final Uri uri, final String fileName,
                                                    final String type, final int quality) {

        // This behaves the same as saveBitmap, except that a non-null source is read from a URL
        // instead of through the content resolver.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    Bitmap bitmapToSave = null;

                    if(uri == null) {
                        //If a valid value is not received, get from pictureDrawable
                        bitmapToSave = pictureDrawableToBitmap(pictureDrawable, settings);
                    } else {
                        // The SVG is fetched over the network inside the subscription, so the
                        // caller must subscribe off the main thread.
                        InputStream is = new URL(uri.toString()).openStream();

                        //Open the file with androidsvg
                        SVG svg;
                        try { svg = SVG.getFromInputStream(is); } finally { if (is != null) { is.close(); } }

                        float scaleFactor = getScaleFactor(context);
                        // The sizing rules here match saveBitmap: -1 means no document height, and
                        // a negative factor means divide.
                        if(scaleFactor != 1f && svg.getDocumentHeight() != -1) {
                            if(scaleFactor > 0f) {
                                svg.setDocumentHeight(svg.getDocumentHeight() * scaleFactor);
                                svg.setDocumentWidth(svg.getDocumentWidth() * scaleFactor);
                            } else {
                                svg.setDocumentHeight(svg.getDocumentHeight() / Math.abs(scaleFactor));
                                svg.setDocumentWidth(svg.getDocumentWidth() / Math.abs(scaleFactor));
                            }
                        } else if(pictureDrawable != null) { //Looks like some adaptative svgs don't have intrinstic width and height
                            int height;
                            int width;

                            if(scaleFactor != 1f) {
                                if (scaleFactor > 0f) {
                                    height = Math.round(pictureDrawable.getIntrinsicHeight() * scaleFactor);
                                    width = Math.round(pictureDrawable.getIntrinsicWidth() * scaleFactor);
                                } else {
                                    height = Math.round(pictureDrawable.getIntrinsicHeight() / Math.abs(scaleFactor));
                                    width = Math.round(pictureDrawable.getIntrinsicWidth() / Math.abs(scaleFactor));
                                }
                            } else {
                                height = pictureDrawable.getIntrinsicHeight();
                                width =  pictureDrawable.getIntrinsicWidth();
                            }

                            svg.setDocumentWidth(width);
                            svg.setDocumentHeight(height);
                        }

                        Bitmap mutableBitmap = null;

                        try {
                            mutableBitmap = Bitmap.createBitmap(Math.round(svg.getDocumentWidth()),
                                    Math.round(svg.getDocumentHeight()),
                                    settings.getPngBackground() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            if(Fabric.isInitialized()) {
                                Crashlytics.setFloat("Last SVG width", svg.getDocumentWidth());
                                Crashlytics.setFloat("last SVG height", svg.getDocumentHeight());
                            }
                            subscriber.onError(e);
                            return;
                        }

                        if (mutableBitmap != null) {
                            Canvas newCanvas = new Canvas(mutableBitmap);

                            if (settings.getPngBackground()) {
                                newCanvas.drawColor(settings.getColor());
                            }

                            //Draw the vector inside the canvas
                            svg.renderToCanvas(newCanvas);
                            bitmapToSave = mutableBitmap;
                        }
                    }

                    //Here the image is loaded, then, we need save it

                    //Get the pictures directory
                    String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES;

                    File directory = new File(path);

                    if(!directory.exists()) {
                        directory.mkdir();
                    }

                    String formattedDate = DateFormat.format(TIME_SAVE_FORMAT, new Date()).toString();

                    // filename
                    File file = new File(directory, fileName + formattedDate + "." + type);

                    //With that the file is created

                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    //Depending on the settings, it compress the requested format

                    if(bitmapToSave != null) {
                        if (type.equals("jpeg")) {
                            bitmapToSave.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                        } else if (type.equals("webp")) {
                            bitmapToSave.compress(Bitmap.CompressFormat.WEBP, quality, bos);
                        } else {
                            bitmapToSave.compress(Bitmap.CompressFormat.PNG, quality, bos);
                        }
                    }

                    bos.flush();
                    bos.close();

                    galleryAddPic(file);

                    if(bitmapToSave != null) { bitmapToSave.recycle(); }

                    subscriber.onNext(file.getAbsolutePath());
                    subscriber.onCompleted();

                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * This asks the media scanner to index the new file so it appears in gallery apps. It uses the
     * context given to the constructor.
     */
    private void galleryAddPic(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }
}
