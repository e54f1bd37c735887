/*
 * Runs SvgFileGenerationImp on a started app, with input files written by TestFiles and output
 * going to a folder under the app's files dir. The SVG request comes from the live
 * ImageUploadFragment, so every test depends on startApp running first. Results are judged by what
 * the Observables emit, which files appear, their leading bytes and their decoded pixel sizes.
 */
package velvovan.svgtopngconverter.svgFileGeneration;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebView;

import velvovan.svgtopngconverter.ImageConverterActivity;
import velvovan.svgtopngconverter.TestFiles;
import velvovan.svgtopngconverter.fragment.ImageUploadFragment;
import velvovan.svgtopngconverter.model.SvgFile;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The converter's calls, Save aside, through the request that the app's fragment builds. */
@RunWith(RobolectricTestRunner.class)
public class SvgFileGenerationImpTest {

    private final SvgFileGenerationImp generation = new SvgFileGenerationImp();
    private ImageConverterActivity activity;
    private File out;
    private GenericRequestBuilder<Uri, InputStream, SVG, SVG> request;

    @Before
    public void startApp() throws Exception {
        activity = TestFiles.startApp();
        out = new File(activity.getFilesDir(), "out");
        // Found by tag, so the fragment must already be attached to the started activity.
        request = ((ImageUploadFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImageUploadFragment.TAG)).getSVGRequest();
    }

    private SvgFile svgFile(String text) throws Exception {
        // Each call writes into a fresh in<N> folder, so inputs with the same name never overwrite
        // one another.
        return new SvgFile(Uri.fromFile(TestFiles.write("in.svg", text)), null, null);
    }

    private static String size(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void convertSvgFilesGivesEachFilesResultAndCompletes() throws Exception {
        // Four inputs in order: a good SVG, a file with no Uri, a file that is not SVG, and a
        // second good SVG.
        ArrayList<SvgFile> files = new ArrayList<>(Arrays.asList(
                svgFile(TestFiles.SVG), new SvgFile(null, null, null), svgFile("<html/>"), svgFile(TestFiles.SVG)));
        // One (position, success) pair per file, counted from 1; both bad files yield false rather
        // than an error, so the fourth file still gets its pair.
        assertEquals(Arrays.asList(Pair.create(1, true), Pair.create(2, false), Pair.create(3, false), Pair.create(4, true)),
                TestFiles.await(generation.convertSvgFiles(activity, files, "icon", out.getPath(), "png", false, 0, request))
                        .getOnNextEvents());
        // Only the two successes leave a file, each named from the icon prefix.
        assertEquals(2, out.list((dir, name) -> name.startsWith("icon_")).length);
    }

    @Test
    public void convertSvgFileWritesTheFileOrSaysWhyNot() throws Exception {
        assertTrue(TestFiles.first(generation.convertSvgFile(activity, svgFile(TestFiles.SVG),
                "one", out.getPath(), "png", false, 0, request)));
        assertFalse(TestFiles.first(generation.convertSvgFile(activity, new SvgFile(null, null, null),
                "two", out.getPath(), "png", false, 0, request)));
        // Unlike inside convertSvgFiles, non-SVG input here arrives as one onError event, not as
        // false.
        assertEquals(1, TestFiles.await(generation.convertSvgFile(activity, svgFile("<html/>"),
                "three", out.getPath(), "png", false, 0, request)).getOnErrorEvents().size());
        // Only the first call wrote a file; the false result and the error left nothing in out.
        assertEquals(1, out.list().length);
        // getSVGFile loads through the fragment's request; the width attribute is 200, compared
        // with no tolerance.
        assertEquals(200, TestFiles.first(generation.getSVGFile(svgFile(TestFiles.SVG).getOriginalUri(), request)).getDocumentWidth(), 0);
    }

    private String generate(String type, int quality, float factor, boolean fill, int color) throws Exception {
        // Same SVG, base name and folder every time; only format, quality, scale factor and
        // background vary.
        return generation.generateFile(activity, SVG.getFromString(TestFiles.SVG), "pic", out.getPath(), type, quality, factor, fill, color);
    }

    @Test
    public void generateFileNamesEncodesSizesAndFillsTheFile() throws Exception {
        String png = generate("png", 100, 1, false, 0);
        // pic_, a group of four digits, five groups of two, then one to three digits, separated by
        // underscores.
        assertTrue(new File(png).getName().matches("pic_\\d{4}(_\\d\\d){5}_\\d{1,3}\\.png"));
        assertTrue(TestFiles.header(png).startsWith("\u0089PNG"));
        assertEquals("200x100", size(png));
        assertEquals(Color.TRANSPARENT, BitmapFactory.decodeFile(png).getPixel(5, 5));

        String jpeg = generate("jpeg", 100, 2, true, Color.BLUE);
        assertTrue(TestFiles.header(jpeg).startsWith("\u00ff\u00d8"));
        assertEquals("400x200", size(jpeg));
        // The blue fill shows in the corner; the margin allows for JPEG loss.
        assertTrue(Color.blue(BitmapFactory.decodeFile(jpeg).getPixel(5, 5)) > 200);

        String webp = generate("webp", 100, -2, false, 0);
        // WebP is a RIFF container: RIFF, four size bytes, then WEBP, exactly the twelve bytes
        // header reads.
        assertTrue(TestFiles.header(webp).matches("RIFF....WEBP"));
        // A factor of -2 halves the 200x100 document to 100x50 instead of doubling it.
        assertEquals("100x50", size(webp));
    }

    @Test
    public void cropSupportGivesCachedPngsAndSavesTheCroppedImage() throws Exception {
        // Factor 1, no fill: the PNG goes straight into the cache dir at the document's 200x100.
        Uri fromSvg = TestFiles.first(generation.getUriFileFromSvgLibrary(activity,
                new PictureDrawable(SVG.getFromString(TestFiles.SVG).renderToPicture()),
                svgFile(TestFiles.SVG).getOriginalUri(), 1, request, false, 0));
        assertEquals(activity.getCacheDir(), new File(fromSvg.getPath()).getParentFile());
        assertEquals("200x100", size(fromSvg.getPath()));

        WebView webView = new WebView(activity);
        // The WebView is never laid out; with left and top at 0, these give it a 30x20 size, which
        // the capture must match.
        webView.setRight(30);
        webView.setBottom(20);
        Uri fromWebView = TestFiles.first(generation.getUriFileFromWebView(activity, webView));
        assertEquals("30x20", size(fromWebView.getPath()));

        // Robolectric's MediaStore decodes no image: it hands over a bitmap of its own size.
        Uri cropped = TestFiles.first(generation.saveCroppedImage(activity, fromSvg, "crop", out.getPath(), "jpeg"));
        // The cropped image goes to the given folder, encoded as the requested jpeg.
        assertEquals(out, new File(cropped.getPath()).getParentFile());
        assertTrue(TestFiles.header(cropped.getPath()).startsWith("\u00ff\u00d8"));
    }

    @Test
    public void clearCachedFilesEmptiesGlidesCacheFolder() throws Exception {
        File cache = Glide.getPhotoCacheDir(activity);
        assertTrue(new File(cache, "left.svg").createNewFile());
        assertTrue(TestFiles.first(generation.clearCachedFiles("test", activity)));
        // Passes whether the folder was removed or only emptied.
        assertFalse(cache.exists() && cache.list().length > 0);
    }
}
