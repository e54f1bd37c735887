package velvovan.svgtopngconverter.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs.
 */
public abstract class AbstractDialog extends DialogFragment {
}
