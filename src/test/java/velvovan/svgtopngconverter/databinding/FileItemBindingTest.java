package velvovan.svgtopngconverter.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.model.SvgFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two file-list rows, through each of their inflate and bind forms.
 */
@RunWith(RobolectricTestRunner.class)
public class FileItemBindingTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
    private final SvgFile svgFile = new SvgFile(Uri.parse("content://files/a.svg"), null, null);
    private final List<String> clicks = new ArrayList<>();

    private List<FileItemBinding> fileItems() {
        return Arrays.asList(
                FileItemBinding.inflate(inflater, parent, false),
                FileItemBinding.inflate(inflater, parent, false, null),
                FileItemBinding.inflate(inflater),
                FileItemBinding.inflate(inflater, (android.databinding.DataBindingComponent) null),
                FileItemBinding.bind(inflater.inflate(R.layout.file_item, parent, false)),
                FileItemBinding.bind(inflater.inflate(R.layout.file_item, parent, false), null));
    }

    private List<RecentFileItemBinding> recentFileItems() {
        return Arrays.asList(
                RecentFileItemBinding.inflate(inflater, parent, false),
                RecentFileItemBinding.inflate(inflater, parent, false, null),
                RecentFileItemBinding.inflate(inflater),
                RecentFileItemBinding.inflate(inflater, (android.databinding.DataBindingComponent) null),
                RecentFileItemBinding.bind(inflater.inflate(R.layout.recent_file_item, parent, false)),
                RecentFileItemBinding.bind(inflater.inflate(R.layout.recent_file_item, parent, false), null));
    }

    private void assertClicks(ViewDataBinding binding, View moreButton) {
        clicks.clear();
        ((ViewGroup) binding.getRoot()).getChildAt(0).performClick();
        moreButton.performClick();
        assertEquals(Arrays.asList("row a.svg 4", "more a.svg 4"), clicks);
    }

    private String clicked(String what, SvgFile file, Integer position) {
        return what + " " + file.getOriginalUri().getLastPathSegment() + " " + position;
    }

    @Test
    public void fileItemShowsItsNameAndFlagsAndHandsOnClicks() {
        for (FileItemBinding binding : fileItems()) {
            binding.setName("a.svg");
            binding.setSaved(true);
            binding.setCropped(false);
            binding.setSvgFile(svgFile);
            binding.setPosition(4);
            binding.setFileItemClick((file, position) -> clicks.add(clicked("row", file, position)));
            binding.setMoreClick((file, position) -> clicks.add(clicked("more", file, position)));
            binding.executePendingBindings();

            assertEquals("a.svg", binding.layerLabel.getText().toString());
            assertEquals(View.VISIBLE, binding.imageWasSaved.getVisibility());
            assertEquals(View.GONE, binding.cropIcon.getVisibility());
            assertClicks(binding, binding.moreButton);
            assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        }

        FileItemBinding binding = FileItemBinding.inflate(inflater);
        binding.setSaved(false);
        binding.setCropped(true);
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.imageWasSaved.getVisibility());
        assertEquals(View.VISIBLE, binding.cropIcon.getVisibility());
    }

    @Test
    public void recentFileItemShowsItsNameAndHandsOnClicks() {
        for (RecentFileItemBinding binding : recentFileItems()) {
            binding.setName("a.svg");
            binding.setSvgFile(svgFile);
            binding.setPosition(4);
            binding.setFileItemClick((file, position) -> clicks.add(clicked("row", file, position)));
            binding.setMoreClick((file, position) -> clicks.add(clicked("more", file, position)));
            binding.executePendingBindings();

            assertEquals("a.svg", ((TextView) binding.layerLabel).getText().toString());
            assertClicks(binding, binding.moreButton);
        }
    }

    @Test
    public void bindRefusesAViewOfAnotherLayout() {
        try {
            FileItemBinding.bind(inflater.inflate(R.layout.recent_file_item, parent, false));
            fail();
        } catch (RuntimeException expected) {
            assertEquals("view tag isn't correct on view:layout/recent_file_item_0", expected.getMessage());
        }
        try {
            RecentFileItemBinding.bind(inflater.inflate(R.layout.list_row_navigation, parent, false));
            fail();
        } catch (RuntimeException expected) {
            assertEquals("view tag isn't correct on view:null", expected.getMessage());
        }
    }
}
