package velvovan.svgtopngconverter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app, with Robolectric as its host: ImageConverterActivity as the launcher starts it,
 * or, when -Dsvg names a file, as another app opens that file with it. Prints what the screen
 * shows and writes a screenshot of the window to target/screen.png.
 * Run: mvn test -Dtest=AppStart [-Dsvg=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String svg = System.getProperty("svg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageConverterActivity.class);
        if (svg != null && !svg.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(svg).getAbsoluteFile()));
        } else {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        ImageConverterActivity activity = Robolectric.buildActivity(ImageConverterActivity.class, intent).setup().get();
        View save = activity.findViewById(R.id.save_file);
        View icon = activity.findViewById(R.id.image_file_icon);
        // Glide decodes on its own threads and hands the picture over on the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (intent.getData() != null && save.getVisibility() != View.VISIBLE
                && icon.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline);

        View picture = activity.findViewById(R.id.image_file);
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("empty-state icon visible: " + (icon.getVisibility() == View.VISIBLE));
        System.out.println("picture visible: " + (picture.getVisibility() == View.VISIBLE
                && ((android.widget.ImageView) picture).getDrawable() instanceof android.graphics.drawable.PictureDrawable));
        System.out.println("add button visible: " + (activity.findViewById(R.id.add_files).getVisibility() == View.VISIBLE));
        System.out.println("save button visible: " + (save.getVisibility() == View.VISIBLE));

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
