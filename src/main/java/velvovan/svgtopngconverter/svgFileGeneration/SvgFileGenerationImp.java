/*
 * Turns SVG documents into raster image files on Android and returns the results as RxJava 1
 * Observables that do their work only when subscribed. SVGs are loaded through a Glide request
 * builder supplied by the caller. The loaded SVG object is resized in place, drawn onto a Bitmap
 * (optionally over a solid colour), compressed as JPEG, WEBP or PNG, written under a directory the
 * caller gives and announced to the media scanner. Other paths capture what a WebView draws or
 * re-save an image read from a content Uri, while the crop helpers write PNGs to the app cache and
 * emit their file Uri. The class holds no state of its own, so its calls need no particular order,
 * and clearCachedFiles empties the Glide disk cache that the loads fill.
 */
package velvovan.svgtopngconverter.svgFileGeneration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;

import velvovan.svgtopngconverter.model.SvgFile;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;

public class SvgFileGenerationImp implements SvgFileGeneration {

    /**
     * Pattern for android.text.format.DateFormat, placed between the caller's file name and a
     * random number from 0 to 999. hh is the 12-hour field, and the underscores at both ends keep
     * the timestamp apart from the name and the number, giving names shaped like
     * icon_<year>_<month>_<day>_<hh>_<mm>_<ss>_417.png.
     */
    public static final String TIME_SAVE_FORMAT = "_yyyy_MM_dd_hh_mm_ss_";

    //region PUBLIC METHODS
    @Override
    public Observable<Pair<Integer,Boolean>> convertSvgFiles(final Activity activity, final ArrayList<SvgFile> svgFiles,
                                                             final String fileName, final String path,
                                                             final String type, final boolean backgroundFill, final int contextColor,
                                                             final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder) {
        // Emits one Pair per input file, in list order, and then completes. The first value is the
        // 1-based position and the second tells whether a file was written. For a list of three
        // where the second file has no Uri, it emits (1,true), (2,false), (3,true), so a caller
        // can show progress as first/size. Every failure inside an item, including a load error,
        // becomes false so the loop goes on, and this loop never calls onError.
        return Observable.create(new Observable.OnSubscribe<Pair<Integer,Boolean>>() {
            @Override
            public void call(final Subscriber<? super Pair<Integer , Boolean>> subscriber) {
                for(int index = 0; index < svgFiles.size(); index++){
                    final int fileConvertedIndex = index + 1;
                    try {
                        SvgFile svgFile = svgFiles.get(index);
                        if(svgFile.getOriginalUri() != null) {
                            // toBlocking().first() waits on the subscribing thread until Glide's
                            // listener emits. If the load fails, getSVGFile's onError makes
                            // first() throw, and the catch below records false for this item. Each
                            // item is loaded and written before the next one starts.
                            SVG svgItem = getSVGFile(svgFile.getOriginalUri(), requestBuilder).toBlocking().first();
                            if(svgItem != null) {
                                // Uses the overload without quality or resize, so the file is
                                // written at the document's own size with quality 100.
                                generateFile(activity, svgItem, fileName, path, type, backgroundFill, contextColor);
                                subscriber.onNext(Pair.create(fileConvertedIndex, true));
                            }else{
                                subscriber.onNext(Pair.create(fileConvertedIndex, false));
                            }
                        }else{
                            subscriber.onNext(Pair.create(fileConvertedIndex, false));
                        }
                    } catch (Throwable e) {
                        subscriber.onNext(Pair.create(fileConvertedIndex, false));
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<Boolean> convertSvgFile(final Activity activity, final SvgFile svgFile, final String fileName, final String path,
                                              final String type, final boolean backgroundFill, final int contextColor,
                                              final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder) {
        // Single-file form of convertSvgFiles. It emits true when a file was written, and false
        // when the SvgFile has no Uri or the load yields null, then completes. Unlike the list
        // version, a load or write failure reaches the subscriber through onError rather than
        // becoming false.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                try {
                    if(svgFile.getOriginalUri() != null) {
                        SVG svgItem = getSVGFile(svgFile.getOriginalUri(), requestBuilder).toBlocking().first();
                        if(svgItem != null) {
                            generateFile(activity, svgItem, fileName, path, type, backgroundFill, contextColor);
                            subscriber.onNext(true);
                        }else{
                            subscriber.onNext(false);
                        }
                    }else{
                        subscriber.onNext(false);
                    }
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<SVG> getSVGFile(final Uri uri, final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder) {
        return Observable.create(new Observable.OnSubscribe<SVG>() {
            @Override
            public void call(final Subscriber<? super SVG> subscriber) {
                try {
                    // SOURCE caches the original SVG data on disk, not the rendered result.
                    // Skipping the memory cache, each call parses its own SVG for the converters
                    // below to scale in place.
                    // SIZE_ORIGINAL asks Glide for the document's own size. The result arrives
                    // through the listener, so this emits exactly one SVG or one error.
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).load(uri).
                            listener(new RequestListener<Uri, SVG>() {
                                @Override
                                public boolean onException(Exception e, Uri model, Target<SVG> target, boolean isFirstResource) {
                                    // Returning false leaves Glide to run its usual failure
                                    // handling on the target; the error has already been passed to
                                    // the subscriber.
                                    subscriber.onError(e);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(SVG resource, Uri model, Target<SVG> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    try {
                                        // The try keeps an exception thrown by a downstream onNext
                                        // or onCompleted handler from escaping into Glide and
                                        // routes it to onError instead.
                                        subscriber.onNext(resource);
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                    }
                                    return false;
                                }
                            }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<String> saveBitmap(final Activity activity, final PictureDrawable pictureDrawable,
                                         final Uri svgUri, final String fileName, final String pathName,
                                         final String type, final int quality, final float resizePercentage,
                                         final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder,
                                         final boolean backgroundFill, final int contextColor) {
        // Each subscription loads svgUri again through the builder, so its scaling starts from the
        // document's own size. It emits the path of one written file or one error.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).load(svgUri).
                            listener(new RequestListener<Uri, SVG>() {
                                @Override
                                public boolean onException(Exception e, Uri model, Target<SVG> target, boolean isFirstResource) {
                                    subscriber.onError(e);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(SVG resource, Uri model, Target<SVG> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    try {
                                        // resizePercentage follows the sign rules of
                                        // generateFile. The emitted value is the path of the
                                        // written file.
                                        String mediaPath = generateFile(
                                                activity,
                                                resource,
                                                fileName,
                                                pathName,
                                                type,
                                                quality,
                                                resizePercentage,
                                                backgroundFill,
                                                contextColor);
                                        subscriber.onNext(mediaPath);
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                    }
                                    return false;
                                }
                            }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Renders the SVG to a bitmap, writes it as type under pathName and returns the file's path.
     * The order matters: the document is scaled first so the bitmap size follows the new size, the
     * stream is closed before the media scan so the scanner sees the complete file, and the bitmap
     * is recycled last once nothing reads it. IO errors from opening or writing the file are
     * thrown to the caller.
     */
    @Override
    public String generateFile(Activity activity, SVG svgItem, String fileName, String pathName, String type, int quality, float resizePercentage, boolean backgroundFill, int contextColor) throws IOException {
        Bitmap bitmap;
        String mediaPath;

        Random rd  = new Random();
        // Random number from 0 to 999 appended after the timestamp, so two saves in the same
        // second get different names unless they draw the same number.
        String imgName = String.valueOf(rd.nextInt(1000));

        // Scales the SVG object in place; the loads above parse one for each save, so each save
        // starts from the document's own size. A value of 1 means no change. A positive value
        // multiplies the size and a negative value divides it by its absolute value. For example,
        // a 100x50 document becomes 200x100 with 2 and 50x25 with -2. The step is skipped when
        // the height is -1, which marks a document without a usable height.
        if(resizePercentage != 1 && svgItem.getDocumentHeight() != -1) {
            if (resizePercentage > 0){
                svgItem.setDocumentHeight(svgItem.getDocumentHeight() * resizePercentage);
                svgItem.setDocumentWidth(svgItem.getDocumentWidth() * resizePercentage);
            } else {
                svgItem.setDocumentHeight(svgItem.getDocumentHeight() / Math.abs(resizePercentage));
                svgItem.setDocumentWidth(svgItem.getDocumentWidth() / Math.abs(resizePercentage));
            }
        }

        // Width and height are rounded to whole pixels; for example 99.6 x 49.5 becomes 100 x 50,
        // since Math.round rounds .5 up. RGB_565 has no alpha channel and uses half the memory per
        // pixel. It is chosen only when a solid background colour is drawn first, while ARGB_8888
        // keeps the SVG's transparent areas.
        bitmap = Bitmap.createBitmap(Math.round(svgItem.getDocumentWidth()),
                Math.round(svgItem.getDocumentHeight()),
                backgroundFill? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);

        if(bitmap != null) {
            Canvas bitmapCanvas = new Canvas(bitmap);
            // drawColor fills the whole bitmap before rendering, so the SVG is painted on top of
            // contextColor.
            if(backgroundFill) {
                bitmapCanvas.drawColor(contextColor);
            }
            svgItem.renderToCanvas(bitmapCanvas);
        }

        File storageAlbum = new File(pathName);
        // mkdir creates only the last directory level, and its result is not checked. The parent
        // of pathName has to exist already, or opening the stream below throws.
        if(!storageAlbum.exists()) {
            storageAlbum.mkdir();
        }
        String time = DateFormat.format(TIME_SAVE_FORMAT, new Date()).toString() + imgName;
        // The extension is type as given; for example fileName "icon" with type "png" gives
        // icon_<timestamp>_417.png inside pathName.
        File file = new File(storageAlbum, fileName + time + "."+type);
        FileOutputStream fOut = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fOut);

        if (bitmap != null) {
            // Only "jpeg" and "webp" pick those codecs, and any other type string, "png" included,
            // is written as PNG. Quality from 0 to 100 applies to JPEG and WEBP; PNG is lossless
            // and Android ignores the value for it.
            if(type.equals("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            } else if(type.equals("webp")) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, bos);
            }else {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
            }
        }

        bos.flush();
        bos.close();
        // Broadcast after close so the media scanner indexes the finished file.
        galleryAddPic(activity, file);
        if (bitmap != null) {
            // Recycled after compression, the last read of its pixels, which frees the native
            // memory at once instead of waiting for garbage collection.
            bitmap.recycle();
        }
        mediaPath = file.getPath();

        return mediaPath;
    }

    /**
     * Same steps as the other generateFile but without resizing: the bitmap takes the document's
     * current size, and every format is compressed at quality 100. convertSvgFiles and
     * convertSvgFile call this form.
     */
    public String generateFile(Activity activity, SVG svgItem, String fileName, String pathName, String type, boolean backgroundFill, int contextColor) throws IOException {
        Bitmap bitmap;
        String mediaPath;

        Random rd  = new Random();
        String imgName = String.valueOf(rd.nextInt(1000));

        bitmap = Bitmap.createBitmap(Math.round(svgItem.getDocumentWidth()),
                Math.round(svgItem.getDocumentHeight()),
                backgroundFill? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);

        if(bitmap != null) {
            Canvas bitmapCanvas = new Canvas(bitmap);
            if(backgroundFill) {
                bitmapCanvas.drawColor(contextColor);
            }
            svgItem.renderToCanvas(bitmapCanvas);
        }

        File storageAlbum = new File(pathName);
        if(!storageAlbum.exists()) {
            storageAlbum.mkdir();
        }
        String time = DateFormat.format(TIME_SAVE_FORMAT, new Date()).toString() + imgName;
        File file = new File(storageAlbum, fileName + time + "."+type);
        FileOutputStream fOut = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fOut);

        if (bitmap != null) {
            if(type.equals("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            } else if(type.equals("webp")) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos);
            }else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
        }

        bos.flush();
        bos.close();
        galleryAddPic(activity, file);
        if (bitmap != null) {
            bitmap.recycle();
        }

        mediaPath = file.getPath();

        return mediaPath;
    }

    @Override
    public Observable<String> saveViewBitmap(final Activity activity, final WebView webView, final String fileName,
                                             final String pathName, final String type) {
        // Captures what the WebView currently draws, at its laid-out size, into an ARGB_8888
        // bitmap and saves it the way generateFile does, at quality 100. A view not yet measured
        // has width or height 0, which makes createBitmap throw; that and any IO error reach
        // onError. The value emitted is pathName, the directory passed in, rather than the file's
        // own path.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    Bitmap returnedBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(returnedBitmap);
                    webView.draw(canvas);

                    File storageAlbum = new File(pathName);
                    if (!storageAlbum.exists()) {
                        storageAlbum.mkdir();
                    }

                    Random rd = new Random();
                    String imgName = String.valueOf(rd.nextInt(1000));

                    String time = DateFormat.format(TIME_SAVE_FORMAT, new Date()).toString() + imgName;
                    File file = new File(storageAlbum, fileName + time + "." + type);
                    FileOutputStream fOut = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fOut);

                    if (type.equals("jpeg")) {
                        returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else if (type.equals("webp")) {
                        returnedBitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos);
                    } else {
                        returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    }

                    bos.flush();
                    bos.close();
                    galleryAddPic(activity, file);
                    returnedBitmap.recycle();
                    subscriber.onNext(pathName);
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<Uri> saveCroppedImage(final Activity activity, final Uri uriFile, final String fileName, final String pathName,
                                            final String type) {
        // Reads the full image behind uriFile through the content resolver and saves it again
        // under pathName in the chosen format at quality 100, named the same way as in
        // generateFile. Emits a file Uri for the new copy, and a resolver or IO failure goes to
        // onError.
        return Observable.create(new Observable.OnSubscribe<Uri>() {
            @Override
                public void call(final Subscriber<? super Uri> subscriber) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uriFile);

                    File storageAlbum = new File(pathName);
                    if(!storageAlbum.exists()) {
                        storageAlbum.mkdir();
                    }

                    Random rd  = new Random();
                    String imgName = String.valueOf(rd.nextInt(1000));

                    String time = DateFormat.format(TIME_SAVE_FORMAT, new Date()).toString() + imgName;
                    File file = new File(storageAlbum, fileName + time + "."+type);
                    FileOutputStream fOut = new FileOutputStream(file);

                    BufferedOutputStream bos = new BufferedOutputStream(fOut);

                    if (type.equals("jpeg")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else if (type.equals("webp")) {
                        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    }

                    bos.flush();
                    bos.close();

                    galleryAddPic(activity, file);
                    bitmap.recycle();

                    subscriber.onNext(Uri.fromFile(file));
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<Uri> getUriFileFromWebView(final Activity activity, final WebView webView) {
        // Writes a snapshot of the WebView as PNG to a temp file in the app's cache directory,
        // outside the gallery and without a media scan, and emits that file's Uri.
        return Observable.create(new Observable.OnSubscribe<Uri>() {
            @Override
            public void call(final Subscriber<? super Uri> subscriber) {
                try {
                    Bitmap returnedBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(returnedBitmap);
                    webView.draw(canvas);

                    File outputDir = activity.getCacheDir();
                    // createTempFile inserts a generated part between prefix and suffix, so each
                    // call gets a new name; the suffix here is plain text rather than a file
                    // extension.
                    File file = File.createTempFile("web_view_cropped_file", "web_view_cropped_file", outputDir);
                    FileOutputStream fOut = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fOut);
                    returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                    returnedBitmap.recycle();

                    subscriber.onNext(Uri.fromFile(file));
                    subscriber.onCompleted();
                }catch (Throwable e){
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<Uri> getUriFileFromSvgLibrary(final Activity activity, final PictureDrawable pictureDrawable,
                                                    final Uri svgUri, final float resizeCropSizePercentage,
                                                    final GenericRequestBuilder<Uri, InputStream, SVG, SVG> requestBuilder,
                                                    final boolean backgroundFill, final int contextColor) {
        // Sizes the crop image from pictureDrawable's intrinsic size with the same sign rule as
        // generateFile: 1 keeps it, a positive value multiplies and a negative value divides by
        // its absolute value. For a 120x80 drawable, 0.5 gives 60x40 and -4 gives 30x20. That size
        // goes to Glide's into and to generateUriFile, whose PNG temp file Uri is what gets
        // emitted.
        return Observable.create(new Observable.OnSubscribe<Uri>() {
            @Override
            public void call(final Subscriber<? super Uri> subscriber) {
                try {
                    int width, height;
                    if (resizeCropSizePercentage != 1) {
                        if (resizeCropSizePercentage > 0) {
                            height = Math.round(pictureDrawable.getIntrinsicHeight() * resizeCropSizePercentage);
                            width = Math.round(pictureDrawable.getIntrinsicWidth() * resizeCropSizePercentage);
                        } else {
                            height = Math.round(pictureDrawable.getIntrinsicHeight() / Math.abs(resizeCropSizePercentage));
                            width = Math.round(pictureDrawable.getIntrinsicWidth() / Math.abs(resizeCropSizePercentage));
                        }
                    } else {
                        height = pictureDrawable.getIntrinsicHeight();
                        width = pictureDrawable.getIntrinsicWidth();
                    }

                    // The anonymous listener below can capture only final locals, and width and
                    // height are assigned in separate branches, so final copies are taken here.
                    final int finalWidth = width, finalHeight = height;
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).load(svgUri).
                            listener(new RequestListener<Uri, SVG>() {
                                @Override
                                public boolean onException(Exception e, Uri model, Target<SVG> target, boolean isFirstResource) {
                                    subscriber.onError(e);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(SVG resource, Uri model, Target<SVG> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    try {
                                        Uri uri = generateUriFile(
                                                activity,
                                                finalWidth,
                                                finalHeight,
                                                resource,
                                                resizeCropSizePercentage,
                                                backgroundFill,
                                                contextColor);
                                        subscriber.onNext(uri);
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                    }
                                    return false;
                                }
                            }).into(width, height);
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Renders the SVG into a PNG temp file in the cache directory and returns its file Uri, with
     * no media scan. With a resizePercentage other than 1 and a known height, the document is
     * scaled by the same sign rule as generateFile, and width and height are not used. Otherwise
     * the document size is set to width by height, so with 1 the output matches the size
     * getUriFileFromSvgLibrary computed.
     */
    public Uri generateUriFile(Activity activity, int width, int height, SVG svgItem, float resizePercentage, boolean backgroundFill, int contextColor) throws IOException {
        Bitmap bitmap;
        if(resizePercentage != 1 && svgItem.getDocumentHeight() != -1) {
            if (resizePercentage > 0){
                svgItem.setDocumentHeight(svgItem.getDocumentHeight() * resizePercentage);
                svgItem.setDocumentWidth(svgItem.getDocumentWidth() * resizePercentage);
            } else {
                svgItem.setDocumentHeight(svgItem.getDocumentHeight() / Math.abs(resizePercentage));
                svgItem.setDocumentWidth(svgItem.getDocumentWidth() / Math.abs(resizePercentage));
            }
        }else{
            // Reached when resizePercentage is 1 or the height is -1; for example width 120 and
            // height 80 give a 120x80 bitmap.
            svgItem.setDocumentWidth(width);
            svgItem.setDocumentHeight(height);
        }

        bitmap = Bitmap.createBitmap(Math.round(svgItem.getDocumentWidth()),
                Math.round(svgItem.getDocumentHeight()),
                backgroundFill? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);

        if(bitmap != null) {
            Canvas bitmapCanvas = new Canvas(bitmap);
            if(backgroundFill) {
                bitmapCanvas.drawColor(contextColor);
            }
            svgItem.renderToCanvas(bitmapCanvas);
        }

        File outputDir = activity.getCacheDir();
        // Same naming scheme as the WebView snapshot, with a generated middle part, so repeated
        // crops do not overwrite each other.
        File file = File.createTempFile("svg_cropped_file", "svg_cropped_file", outputDir);
        FileOutputStream fOut = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fOut);
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        }

        bos.flush();
        bos.close();
        if (bitmap != null) {
            bitmap.recycle();
        }

        return Uri.fromFile(file);
    }

    // Adds the image to the gallery
    public void galleryAddPic(Activity activity, File file) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index that
        // single file. The broadcast is asynchronous, so the image may show up in gallery apps
        // after this method returns.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    @Override
    public Observable<Boolean> clearCachedFiles(final String TAG, final Activity activity) {
        // Clears Glide's disk cache, which the SOURCE-strategy loads above fill, and then deletes
        // the entries of Glide's photo cache directory one by one, logging under TAG each entry
        // that cannot be deleted. Glide requires clearDiskCache to run off the main thread, so
        // this must be subscribed on a background scheduler. Emits true whatever the deletes
        // returned, then completes.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                Glide.get(activity).clearDiskCache();
                File cacheDir = Glide.getPhotoCacheDir(activity);
                if (cacheDir.isDirectory()) {
                    // Only direct children are deleted; a subdirectory that still holds files
                    // makes delete return false and is only logged.
                    for (File child : cacheDir.listFiles()) {
                        if (!child.delete()) {
                            Log.w(TAG, "cannot delete: " + child);
                        }
                    }
                }
                try {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }
    //endregion

}
