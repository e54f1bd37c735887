package velvovan.svgtopngconverter.svgFileGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebView;

import velvovan.svgtopngconverter.ConverterScreenBase;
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

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class SvgFileGenerationImpTest extends ConverterScreenBase {

    private final SvgFileGenerationImp generation = new SvgFileGenerationImp();
    private File out;

    @Before
    public void startApp() throws Exception {
        start(null);
        out = new File(app.getFilesDir(), "out");
    }

    /** The request that the app's fragment builds. */
    private GenericRequestBuilder<Uri, InputStream, SVG, SVG> request() {
        return ((ImageUploadFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImageUploadFragment.TAG)).getSVGRequest();
    }

    private SvgFile svgFile(String text) throws Exception {
        return new SvgFile(Uri.fromFile(TestFiles.write("in.svg", text)), null, null);
    }

    private SVG svg() throws Exception {
        return SVG.getFromString(TestFiles.SVG);
    }

    private WebView webView(int width, int height) {
        WebView webView = new WebView(activity);
        webView.setRight(width);
        webView.setBottom(height);
        return webView;
    }

    private static void assertSize(int width, int height, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void convertSvgFilesGivesEachFilesResultAndCompletes() throws Exception {
        ArrayList<SvgFile> files = new ArrayList<>(Arrays.asList(
                svgFile(TestFiles.SVG), new SvgFile(null, null, null), svgFile("<html/>"), svgFile(TestFiles.SVG)));

        TestSubscriber<Pair<Integer, Boolean>> result = TestFiles.await(
                generation.convertSvgFiles(activity, files, "icon", out.getPath(), "png", false, 0, request()));

        assertEquals(Arrays.asList(Pair.create(1, true), Pair.create(2, false), Pair.create(3, false), Pair.create(4, true)),
                result.getOnNextEvents());
        assertTrue(result.getOnErrorEvents().isEmpty());
        assertEquals(1, result.getOnCompletedEvents().size());
        for (File written : out.listFiles()) {
            assertTrue(written.getName().startsWith("icon_"));
            assertSize(200, 100, written.getPath());
        }
    }

    @Test
    public void convertSvgFileWritesTheFileOrSaysWhyNot() throws Exception {
        assertEquals(Arrays.asList(true), TestFiles.await(generation.convertSvgFile(activity, svgFile(TestFiles.SVG),
                "one", out.getPath(), "png", false, 0, request())).getOnNextEvents());
        assertEquals(1, out.list().length);
        assertEquals(Arrays.asList(false), TestFiles.await(generation.convertSvgFile(activity, new SvgFile(null, null, null),
                "two", out.getPath(), "png", false, 0, request())).getOnNextEvents());
        assertEquals(1, TestFiles.await(generation.convertSvgFile(activity, svgFile("<html/>"),
                "three", out.getPath(), "png", false, 0, request())).getOnErrorEvents().size());
        assertEquals(1, out.list().length);

        SVG parsed = TestFiles.await(generation.getSVGFile(svgFile(TestFiles.SVG).getOriginalUri(), request()))
                .getOnNextEvents().get(0);
        assertEquals(200, parsed.getDocumentWidth(), 0);
    }

    @Test
    public void generateFileNamesEncodesSizesAndFillsTheFile() throws Exception {
        String png = generation.generateFile(activity, svg(), "pic", out.getPath(), "png", 100, 1, false, 0);
        assertTrue(new File(png).getName().matches("pic_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d{1,3}\\.png"));
        assertEquals(out, new File(png).getParentFile());
        assertTrue(TestFiles.header(png).startsWith("\u0089PNG"));
        assertSize(200, 100, png);
        assertEquals(Color.TRANSPARENT, BitmapFactory.decodeFile(png).getPixel(5, 5));
        assertEquals(Color.RED, BitmapFactory.decodeFile(png).getPixel(100, 50));

        String jpeg = generation.generateFile(activity, svg(), "pic", out.getPath(), "jpeg", 100, 2, true, Color.BLUE);
        assertTrue(TestFiles.header(jpeg).startsWith("\u00ff\u00d8"));
        assertSize(400, 200, jpeg);
        int ground = BitmapFactory.decodeFile(jpeg).getPixel(5, 5);
        assertTrue(Color.blue(ground) > 200 && Color.red(ground) < 50);

        String webp = generation.generateFile(activity, svg(), "pic", out.getPath(), "webp", 100, -2, false, 0);
        assertTrue(TestFiles.header(webp).matches("RIFF....WEBP"));
        assertSize(100, 50, webp);
    }

    @Test
    public void saveBitmapAndSaveViewBitmapWriteIntoTheFolder() throws Exception {
        String path = TestFiles.await(generation.saveBitmap(activity, null, svgFile(TestFiles.SVG).getOriginalUri(),
                "saved", out.getPath(), "png", 100, 1.5f, request(), true, Color.WHITE)).getOnNextEvents().get(0);
        assertEquals(out, new File(path).getParentFile());
        assertSize(300, 150, path);

        assertEquals(Arrays.asList(out.getPath()), TestFiles.await(
                generation.saveViewBitmap(activity, webView(30, 20), "view", out.getPath(), "png")).getOnNextEvents());
        File[] views = out.listFiles((dir, name) -> name.startsWith("view_"));
        assertSize(30, 20, views[0].getPath());
    }

    @Test
    public void cropSupportGivesCachedPngsAndSavesTheCroppedImage() throws Exception {
        Uri fromSvg = TestFiles.await(generation.getUriFileFromSvgLibrary(activity, new PictureDrawable(svg().renderToPicture()),
                svgFile(TestFiles.SVG).getOriginalUri(), 1, request(), false, 0)).getOnNextEvents().get(0);
        assertEquals(activity.getCacheDir(), new File(fromSvg.getPath()).getParentFile());
        assertTrue(TestFiles.header(fromSvg.getPath()).startsWith("\u0089PNG"));
        assertSize(200, 100, fromSvg.getPath());

        Uri fromWebView = TestFiles.await(generation.getUriFileFromWebView(activity, webView(30, 20))).getOnNextEvents().get(0);
        assertEquals(activity.getCacheDir(), new File(fromWebView.getPath()).getParentFile());
        assertSize(30, 20, fromWebView.getPath());

        // Robolectric's MediaStore decodes no image: it hands over a bitmap of its own size.
        Uri cropped = TestFiles.await(generation.saveCroppedImage(activity, fromSvg, "crop", out.getPath(), "jpeg"))
                .getOnNextEvents().get(0);
        assertEquals(out, new File(cropped.getPath()).getParentFile());
        assertTrue(TestFiles.header(cropped.getPath()).startsWith("\u00ff\u00d8"));
    }

    @Test
    public void clearCachedFilesEmptiesGlidesCacheFolder() throws Exception {
        File cache = Glide.getPhotoCacheDir(activity);
        assertTrue(new File(cache, "left.svg").createNewFile());

        assertEquals(Arrays.asList(true), TestFiles.await(generation.clearCachedFiles("test", activity)).getOnNextEvents());
        assertFalse(cache.exists() && cache.list().length > 0);
    }
}
