/*
 * Checks the generated data-binding classes for the two file-row layouts. Every inflate and bind
 * overload must give a binding that, after a binding pass, shows the set name, turns the saved and
 * cropped icons on or off, and hands the row's SvgFile and position to the row and more-button
 * handlers. A binding for one layout must refuse a view inflated from the other.
 */
package velvovan.svgtopngconverter.databinding;

import static org.junit.Assert.*;

import android.databinding.ViewDataBinding;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.model.SvgFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileItemBindingTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
    /**
     * Only the Uri matters here: click records its last path segment, a.svg.
     */
    private final SvgFile svgFile = new SvgFile(Uri.parse("content://files/a.svg"), null, null);
    private final List<String> clicks = new ArrayList<>();

    private View row(int layout) {
        // attachToRoot false returns the row view itself rather than the parent, which the bind
        // overloads need, and keeps the shared parent empty.
        return inflater.inflate(layout, parent, false);
    }

    private void assertClicks(ViewDataBinding binding, View moreButton) {
        clicks.clear();
        ((ViewGroup) binding.getRoot()).getChildAt(0).performClick();
        moreButton.performClick();
        // Exactly one call per click, in click order, each carrying position 4 as set on the
        // binding.
        assertEquals(Arrays.asList("row a.svg 4", "more a.svg 4"), clicks);
    }

    private void click(String what, SvgFile file, Integer position) {
        clicks.add(what + " " + file.getOriginalUri().getLastPathSegment() + " " + position);
    }

    @Test
    public void fileItemShowsItsNameAndFlagsAndHandsOnClicks() {
        // Six bindings, one per inflate or bind overload, with and without a null component
        // argument; each must behave the same.
        for (FileItemBinding binding : Arrays.asList(FileItemBinding.inflate(inflater), FileItemBinding.inflate(inflater, null),
                FileItemBinding.inflate(inflater, parent, false), FileItemBinding.inflate(inflater, parent, false, null),
                FileItemBinding.bind(row(R.layout.file_item)), FileItemBinding.bind(row(R.layout.file_item), null))) {
            binding.setName("a.svg");
            binding.setSaved(true);
            binding.setCropped(false);
            binding.setSvgFile(svgFile);
            binding.setPosition(4);
            binding.setFileItemClick((file, position) -> click("row", file, position));
            binding.setMoreClick((file, position) -> click("more", file, position));
            // Set values reach the views only on the next binding pass; this runs it now so the
            // assertions below see them.
            binding.executePendingBindings();
            assertEquals("a.svg", binding.layerLabel.getText().toString());
            assertEquals(View.VISIBLE, binding.imageWasSaved.getVisibility());
            // cropped false must hide the crop icon as GONE, not INVISIBLE.
            assertEquals(View.GONE, binding.cropIcon.getVisibility());
            assertClicks(binding, binding.moreButton);
        }
        FileItemBinding binding = FileItemBinding.inflate(inflater);
        // A row binds before its flags are set.
        binding.setName("b.svg");
        binding.executePendingBindings();
        assertEquals("b.svg", binding.layerLabel.getText().toString());
        // Flipping both flags after a first pass must flip both icons on the next pass.
        binding.setSaved(false);
        binding.setCropped(true);
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.imageWasSaved.getVisibility());
        assertEquals(View.VISIBLE, binding.cropIcon.getVisibility());
    }

    @Test
    public void recentFileItemShowsItsNameAndHandsOnClicks() {
        for (RecentFileItemBinding binding : Arrays.asList(RecentFileItemBinding.inflate(inflater),
                RecentFileItemBinding.inflate(inflater, null), RecentFileItemBinding.inflate(inflater, parent, false),
                RecentFileItemBinding.inflate(inflater, parent, false, null),
                RecentFileItemBinding.bind(row(R.layout.recent_file_item)),
                RecentFileItemBinding.bind(row(R.layout.recent_file_item), null))) {
            binding.setName("a.svg");
            binding.setSvgFile(svgFile);
            binding.setPosition(4);
            binding.setFileItemClick((file, position) -> click("row", file, position));
            binding.setMoreClick((file, position) -> click("more", file, position));
            binding.executePendingBindings();
            assertEquals("a.svg", binding.layerLabel.getText().toString());
            assertClicks(binding, binding.moreButton);
        }
    }

    @Test
    public void bindRefusesAViewOfAnotherLayout() {
        try {
            FileItemBinding.bind(row(R.layout.recent_file_item));
            // fail throws AssertionError, which the RuntimeException catch below does not catch,
            // so a bind that succeeds still fails the test.
            fail();
        } catch (RuntimeException expected) {
            // The message names the tag the recent-file row carries, showing bind checked the root
            // view's tag against its own layout.
            assertEquals("view tag isn't correct on view:layout/recent_file_item_0", expected.getMessage());
        }
    }
}
