package velvovan.svgtopngconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;

import velvovan.svgtopngconverter.preferences.SvgFileOptionPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractImageServiceFragmentTest extends ConverterScreenBase {

    @Test
    public void webViewModeLoadsThePageAndSavesWhatItShows() throws Exception {
        SvgFileOptionPreferences.newInstance().setWebViewOption(true);
        Uri svg = TestFiles.document(TestFiles.SVG, "image/svg+xml");
        start(new android.content.Intent(android.content.Intent.ACTION_VIEW, svg, app, ImageConverterActivity.class));

        WebView webView = activity.findViewById(R.id.web_view);
        assertTrue(visible(R.id.web_view));
        assertFalse(visible(R.id.image_file));
        assertEquals(svg.toString(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(inMenu(R.id.action_settings));
        assertFalse(inMenu(R.id.action_image_size));
        assertFalse(visible(R.id.save_file));

        // Robolectric's WebView stands in for the browser engine, which gives the view its frame
        // and says when the page has finished: the test plays that part.
        webView.setRight(300);
        webView.setBottom(200);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, svg.toString());
        TestFiles.idleUntil(() -> true);
        assertTrue(visible(R.id.save_file));

        Bitmap capture = BitmapFactory.decodeFile(save().getPath());
        assertEquals(300, capture.getWidth());
        assertEquals(200, capture.getHeight());
    }
}
