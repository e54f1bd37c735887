package velvovan.svgtopngconverter.app_data;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: listens to its own fragment back stack.
 */
public abstract class SvgConverterActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }
}
