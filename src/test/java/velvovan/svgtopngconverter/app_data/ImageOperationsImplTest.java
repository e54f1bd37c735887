package velvovan.svgtopngconverter.app_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Environment;

import velvovan.svgtopngconverter.ConverterScreenBase;
import velvovan.svgtopngconverter.TestFiles;
import velvovan.svgtopngconverter.model.Settings;

import com.caverock.androidsvg.SVG;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ImageOperationsImplTest extends ConverterScreenBase {

    private ImageOperationsImpl operations;

    @Before
    public void startApp() throws Exception {
        start(null);
        operations = new ImageOperationsImpl(activity);
    }

    private Settings settings(boolean pngBackground, int color, int format) {
        Settings settings = new Settings();
        settings.setPngBackground(pngBackground);
        settings.setColor(color);
        settings.setDefaultFormat(format);
        return settings;
    }

    private Bitmap saved(String path) {
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                new File(path).getParentFile());
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void saveBitmapDrawsTheSvgFromItsUriAtTheStoredSizeOnItsBackground() throws Exception {
        app.getSharedPreferences("settings", 0).edit().putInt("size", 150).commit();
        Uri uri = TestFiles.document(TestFiles.SVG, "image/svg+xml");

        String path = TestFiles.await(operations.saveBitmap(null, settings(true, Color.GREEN, 0), activity,
                uri, "fromUri", "png", 100)).getOnNextEvents().get(0);
        Bitmap bitmap = saved(path);
        assertEquals(300, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
        assertEquals(Color.GREEN, bitmap.getPixel(5, 5));
        assertEquals(Color.RED, bitmap.getPixel(150, 75));
    }

    @Test
    public void saveBitmapWithoutUriSavesTheDrawableInTheChosenFormat() throws Exception {
        PictureDrawable drawable = new PictureDrawable(SVG.getFromString(TestFiles.SVG).renderToPicture());

        String jpeg = TestFiles.await(operations.saveBitmap(drawable, settings(false, 0, 1), activity,
                null, "drawn", "jpeg", 100)).getOnNextEvents().get(0);
        assertTrue(TestFiles.header(jpeg).startsWith("\u00ff\u00d8"));
        Bitmap bitmap = saved(jpeg);
        assertEquals(200, bitmap.getWidth());
        assertTrue(Color.red(bitmap.getPixel(5, 5)) > 240 && Color.blue(bitmap.getPixel(5, 5)) > 240);

        String webp = TestFiles.await(operations.saveBitmap(drawable, settings(false, 0, 0), activity,
                null, "drawn", "webp", 100)).getOnNextEvents().get(0);
        assertTrue(TestFiles.header(webp).matches("RIFF....WEBP"));
        assertEquals(Color.TRANSPARENT, saved(webp).getPixel(5, 5));
    }

    @Test
    public void saveBitmapExternalUrlDrawsTheSvgServedAtTheUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture.svg", exchange -> {
            byte[] body = TestFiles.SVG.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Uri url = Uri.parse("http://" + server.getAddress().getHostString() + ":"
                    + server.getAddress().getPort() + "/picture.svg");
            String path = TestFiles.await(operations.saveBitmapExternalUrl(null, settings(true, Color.WHITE, 0),
                    activity, url, "fromUrl", "png", 100)).getOnNextEvents().get(0);
            Bitmap bitmap = saved(path);
            assertEquals(200, bitmap.getWidth());
            assertEquals(Color.RED, bitmap.getPixel(100, 50));
            assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        } finally {
            server.stop(0);
        }
    }
}
