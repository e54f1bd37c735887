/*
 * Drives ImageOperationsImpl's two save calls on a started app: SVG read from a content Uri that
 * TestFiles registers, a drawable with no Uri, and SVG fetched from a local HTTP server. Each
 * saved file must land in the public Pictures folder, and chosen pixels must show either the
 * background or the red band.
 */
package velvovan.svgtopngconverter.app_data;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Environment;

import velvovan.svgtopngconverter.ImageConverterActivity;
import velvovan.svgtopngconverter.TestFiles;
import velvovan.svgtopngconverter.model.Settings;

import com.caverock.androidsvg.SVG;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ImageOperationsImplTest {

    private ImageConverterActivity activity;
    private ImageOperationsImpl operations;

    @Before
    public void startApp() throws Exception {
        // Resets Glide and registers the documents provider before the activity starts, so Uris
        // from TestFiles.svg resolve in these tests.
        activity = TestFiles.startApp();
        operations = new ImageOperationsImpl(activity);
    }

    private Settings settings(boolean pngBackground, int color, int format) {
        Settings settings = new Settings();
        settings.setDefaultFormat(format);
        settings.setPngBackground(pngBackground);
        settings.setColor(color);
        return settings;
    }

    /**
     * Fails the test if the file landed anywhere but the Pictures folder of external storage, then
     * decodes it for pixel checks.
     */
    private Bitmap saved(String path) {
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                new File(path).getParentFile());
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void saveBitmapDrawsTheSvgFromItsUriAtTheStoredSizeOnItsBackground() throws Exception {
        // The assertion below expects a stored size of 150 to give a bitmap 300 wide.
        activity.getSharedPreferences("settings", 0).edit().putInt("size", 150).commit();
        Bitmap bitmap = saved(TestFiles.first(operations.saveBitmap(null,
                settings(true, Color.GREEN, 0), activity, TestFiles.svg(), "fromUri", "png", 100)));
        assertEquals(300, bitmap.getWidth());
        // (5,5) lies above the red band, which spans 40 to 60 of the 100 units of height, so only
        // the background shows there.
        assertEquals(Color.GREEN, bitmap.getPixel(5, 5));
        assertEquals(Color.RED, bitmap.getPixel(150, 75));
    }

    @Test
    public void saveBitmapWithoutUriSavesTheDrawableAsJpegOnWhite() throws Exception {
        PictureDrawable drawable = new PictureDrawable(SVG.getFromString(TestFiles.SVG).renderToPicture());
        String jpeg = TestFiles.first(operations.saveBitmap(drawable, settings(false, 0, 1), activity,
                null, "drawn", "jpeg", 100));
        // FF D8 opens every JPEG stream; header reads bytes as ISO-8859-1, so each byte becomes
        // one char.
        assertTrue(TestFiles.header(jpeg).startsWith("\u00ff\u00d8"));
        // With the background flag off, the transparent corner comes out near white; the margin
        // allows for lossy JPEG.
        assertTrue(Color.blue(saved(jpeg).getPixel(5, 5)) > 240);
    }

    @Test
    public void saveBitmapExternalUrlDrawsTheSvgServedAtTheUrl() throws Exception {
        // Port 0 lets the system pick a free loopback port; the URL below is built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture.svg", exchange -> {
            // The SVG text is ASCII, so its char length equals the number of bytes written.
            exchange.sendResponseHeaders(200, TestFiles.SVG.length());
            exchange.getResponseBody().write(TestFiles.SVG.getBytes());
            exchange.close();
        });
        server.start();
        try {
            Uri url = Uri.parse("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/picture.svg");
            Bitmap bitmap = saved(TestFiles.first(operations.saveBitmapExternalUrl(null,
                    settings(true, Color.WHITE, 0), activity, url, "fromUrl", "png", 100)));
            assertEquals(Color.RED, bitmap.getPixel(100, 50));
            assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        } finally {
            // In finally, so a failed assertion still stops the server and frees its port.
            server.stop(0);
        }
    }
}
