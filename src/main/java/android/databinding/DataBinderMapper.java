/*
 * Maps between layout ids, view tags and generated bindings. getLayoutId turns a root view's tag
 * into a layout id, getDataBinder turns that id and the root view into the binding of that layout,
 * and convertBrIdToString names a variable id. Anything not known gives null or 0 instead of
 * throwing.
 */
package android.databinding;

import android.view.View;

import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.databinding.FileItemBinding;
import velvovan.svgtopngconverter.databinding.RecentFileItemBinding;

/**
 * The mapper that a data-binding build generates: it joins the app's tagged layouts to their
 * bindings for DataBindingUtil.
 */
class DataBinderMapper {

    final static int TARGET_MIN_SDK = 15;

    /**
     * The position in this array is the variable id: for example, id 0 gives "_all" and id 7 gives
     * "svgFile".
     */
    private static final String[] BR_NAMES = {
            "_all", "cropped", "fileItemClick", "moreClick", "name", "position", "saved", "svgFile"
    };

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.file_item) {
            return FileItemBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.recent_file_item) {
            return RecentFileItemBinding.bind(view, bindingComponent);
        }
        // Null tells the caller that this layout has no binding.
        return null;
    }

    /**
     * No layout here has several roots, so this lookup always gives null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/file_item_0".equals(tag)) {
            return R.layout.file_item;
        }
        if ("layout/recent_file_item_0".equals(tag)) {
            return R.layout.recent_file_item;
        }
        // 0 stands for a tag that names no known layout.
        return 0;
    }

    String convertBrIdToString(int id) {
        // Out-of-range ids, such as -1 or 8, give null rather than an array exception.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
