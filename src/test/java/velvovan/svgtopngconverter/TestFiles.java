package velvovan.svgtopngconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

/**
 * SVG files for the tests, and documents as another app serves them, of the type in their Uri;
 * waits on the main looper while Glide and RxJava work on their own threads.
 */
public class TestFiles extends FileProvider {

    /** 200 x 100: a red band on a transparent ground. */
    public static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\" viewBox=\"0 0 200 100\">"
            + "<rect y=\"40\" width=\"200\" height=\"20\" fill=\"#ff0000\"/></svg>";
    private static int sCount;

    /** Starts each test with a new Glide, bound to that test's application. */
    public static void setUp() throws Exception {
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        ShadowContentResolver.registerProviderInternal("documents", new TestFiles());
    }

    /** The app as the launcher starts it. */
    public static ImageConverterActivity startApp() throws Exception {
        setUp();
        ImageConverterActivity activity = Robolectric.buildActivity(ImageConverterActivity.class).setup().get();
        idleUntil(() -> true);
        return activity;
    }

    public static File write(String name, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in" + sCount++ + "/" + name);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    public static Uri document(String text, String type) {
        Uri uri = Uri.parse("content://documents/" + sCount++).buildUpon().appendQueryParameter("type", type).build();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    public static Uri svg() {
        return document(SVG, "image/svg+xml");
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the work off the main thread, as the app does, until it ends. */
    public static <T> TestSubscriber<T> await(Observable<T> work) throws InterruptedException {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        work.subscribeOn(Schedulers.io()).subscribe(subscriber);
        idleUntil(() -> subscriber.getOnCompletedEvents().size() + subscriber.getOnErrorEvents().size() > 0);
        return subscriber;
    }

    public static <T> T first(Observable<T> work) throws InterruptedException {
        return await(work).getOnNextEvents().get(0);
    }

    /** The first bytes of the file, which name its encoding. */
    public static String header(String path) throws IOException {
        return new String(Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 12), StandardCharsets.ISO_8859_1);
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Override
    public String getType(Uri uri) {
        return uri.getQueryParameter("type");
    }
}
