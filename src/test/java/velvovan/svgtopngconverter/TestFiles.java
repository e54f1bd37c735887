package velvovan.svgtopngconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

/**
 * SVG files for the tests, served as documents by another app would serve them, and waiting on
 * the main looper while Glide decodes on its own threads.
 */
public class TestFiles extends ContentProvider {

    public static final String AUTHORITY = "velvovan.svgtopngconverter.test.documents";
    /** 200 x 100: a red band on a transparent ground. */
    public static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\" viewBox=\"0 0 200 100\">"
            + "<rect x=\"0\" y=\"40\" width=\"200\" height=\"20\" fill=\"#ff0000\"/></svg>";

    private static final Map<String, String> TYPES = new HashMap<>();
    private static final Map<String, File> FILES = new HashMap<>();
    private static int sCount;

    /** Starts each test with a new Glide, bound to that test's application. */
    public static void setUp() throws Exception {
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        TYPES.clear();
        FILES.clear();
        Robolectric.setupContentProvider(TestFiles.class, AUTHORITY);
    }

    public static File write(String name, String text) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in" + sCount++);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A content Uri for the text, which the resolver reports as of the given type. */
    public static Uri document(String text, String type) throws IOException {
        File file = write("document", text);
        String id = file.getParentFile().getName();
        TYPES.put(id, type);
        FILES.put(id, file);
        return Uri.parse("content://" + AUTHORITY + "/" + id);
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out");
    }

    /** Runs the work off the main thread, as the app does, until it ends. */
    public static <T> TestSubscriber<T> await(Observable<T> work) throws InterruptedException {
        final TestSubscriber<T> subscriber = new TestSubscriber<>();
        work.subscribeOn(Schedulers.io()).subscribe(subscriber);
        idleUntil(() -> !subscriber.getOnCompletedEvents().isEmpty() || !subscriber.getOnErrorEvents().isEmpty());
        return subscriber;
    }

    /** The first bytes of the file, which name its encoding. */
    public static String header(String path) throws IOException {
        byte[] bytes = Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 12);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Override
    public String getType(Uri uri) {
        return TYPES.get(uri.getLastPathSegment());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(FILES.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
