package velvovan.svgtopngconverter.adapters;

import android.view.View;

import velvovan.svgtopngconverter.model.SvgFile;

/**
 * Click handling of the recent files rows, set by the rows' data bindings, as for shared files.
 */
public class RecentFilesAdapter {

    public interface OnItemClickListener extends SharedFilesAdapter.OnItemClickListener {
    }

    public static void setItemClick(View view, OnItemClickListener listener, SvgFile svgFile, Integer position) {
        SharedFilesAdapter.setItemClick(view, listener, svgFile, position);
    }

    public static void setMoreClick(View view, OnItemClickListener listener, SvgFile svgFile, Integer position) {
        SharedFilesAdapter.setMoreClick(view, listener, svgFile, position);
    }
}
