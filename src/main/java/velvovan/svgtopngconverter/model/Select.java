package velvovan.svgtopngconverter.model;

/**
 * One entry of a selection list: its name and its icon.
 */
public class Select {

    public String mName;
    public int mDrawable;

    public Select(String name, int drawable) {
        mName = name;
        mDrawable = drawable;
    }
}
