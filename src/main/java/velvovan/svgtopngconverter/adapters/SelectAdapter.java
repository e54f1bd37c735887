/*
 * Fills a list or dropdown with Select items, each shown as an icon drawable next to a name. Both
 * overrides inflate the navigation row layout fresh on every call and ignore convertView, then
 * read the item at the given position into the image and title views. Only the closed view falls
 * back to the first item when reading the position fails.
 */
package velvovan.svgtopngconverter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.model.Select;

import java.util.List;

public class SelectAdapter extends ArrayAdapter<Select> {

    private final Context context;
    private List<Select> mNavigation;

    /**
     * The list is kept in mNavigation so the row methods can read an item's mDrawable and mName
     * fields directly.
     */
    public SelectAdapter(Context context, List<Select> navigation) {
        super(context, R.layout.list_row_select, navigation);
        this.context = context;
        this.mNavigation = navigation;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.list_row_navigation, parent, false);
        TextView title = (TextView) row.findViewById(R.id.navigation_title);
        ImageView image = (ImageView) row.findViewById(R.id.navigation);
        image.setImageResource(mNavigation.get(position).mDrawable);
        title.setText(mNavigation.get(position).mName);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.list_row_navigation, parent, false);
        TextView title = (TextView) row.findViewById(R.id.navigation_title);
        ImageView image = (ImageView) row.findViewById(R.id.navigation);
        // Any exception here, such as an out-of-range position, shows item 0 instead; that
        // fallback also throws if the list is empty.
        try {
            image.setImageResource(mNavigation.get(position).mDrawable);
            title.setText(mNavigation.get(position).mName);
        } catch (Exception e) {
            image.setImageResource(mNavigation.get(0).mDrawable);
            title.setText(mNavigation.get(0).mName);
        }
        return row;
    }
}
