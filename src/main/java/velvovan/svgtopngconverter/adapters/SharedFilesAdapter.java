/*
 * Binding setters that attach click listeners to row views. Both the row click and the more click
 * end in the same onItemClick callback, which gets the row's file and position.
 */
package velvovan.svgtopngconverter.adapters;

import android.view.View;

import velvovan.svgtopngconverter.model.SvgFile;

/**
 * Click handling of the shared files rows, set by the rows' data bindings.
 */
public class SharedFilesAdapter {

    public interface OnItemClickListener {
        void onItemClick(SvgFile svgFile, Integer position);
    }

    public static void setItemClick(View view, final OnItemClickListener listener,
                                    final SvgFile svgFile, final Integer position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the click doing nothing instead of throwing.
                if (listener != null) {
                    listener.onItemClick(svgFile, position);
                }
            }
        });
    }

    public static void setMoreClick(View view, OnItemClickListener listener, SvgFile svgFile, Integer position) {
        // This uses the same callback as the row click, so the listener cannot tell which of the
        // two was pressed.
        setItemClick(view, listener, svgFile, position);
    }
}
