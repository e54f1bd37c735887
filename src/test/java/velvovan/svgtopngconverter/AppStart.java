/*
 * Builds one intent and runs ImageConverterActivity through setup. When a file is given, it waits
 * for either the picture or the empty state. It then prints whether the main views are visible and
 * draws the window's decor view into a bitmap. Nothing is asserted: the only results are the
 * printed lines and the PNG.
 */
package velvovan.svgtopngconverter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher does, or, when -Dsvg names a file, as another
 * app opens that file with it; prints what the screen shows and writes target/screen.png.
 * Run: mvn test -Dtest=AppStart [-Dsvg=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The empty default selects the launcher path.
        String svg = System.getProperty("svg", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageConverterActivity.class);
        if (svg.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            // The absolute path means a relative -Dsvg still gives a complete file URI.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(svg).getAbsoluteFile()));
        }
        // setup runs create, start, postCreate, resume and visible, so the layout is in place
        // before the lookups below.
        ImageConverterActivity activity = Robolectric.buildActivity(ImageConverterActivity.class, intent).setup().get();
        View save = activity.findViewById(R.id.save_file);
        View icon = activity.findViewById(R.id.image_file_icon);
        ImageView picture = activity.findViewById(R.id.image_file);
        // Glide decodes on its own threads and hands the picture over on the main looper.
        for (int i = 0; i < 500 && !svg.isEmpty() && !save.isShown() && !icon.isShown(); i++) {
            // Runs the tasks queued on the main thread. The loop gives up after 500 rounds of 20
            // ms, about 10 s, and without a file it does not run at all.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("empty-state icon visible: " + icon.isShown());
        // This is true only when the ImageView holds a PictureDrawable, the type that the SVG
        // transcoder produces.
        System.out.println("picture visible: " + (picture.isShown() && picture.getDrawable() instanceof PictureDrawable));
        System.out.println("add button visible: " + activity.findViewById(R.id.add_files).isShown());
        System.out.println("save button visible: " + save.isShown());

        View window = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha in the drawn screen.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory; FileOutputStream fails if the target
        // folder is missing.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
