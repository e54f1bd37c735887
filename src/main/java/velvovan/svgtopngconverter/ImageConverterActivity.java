/*
 * Activity that hosts ImageUploadFragment and passes the settings dialog's positive click on to
 * it.
 */
package velvovan.svgtopngconverter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import velvovan.svgtopngconverter.app_data.AbstractActivity;
import velvovan.svgtopngconverter.fragment.ImageUploadFragment;
import velvovan.svgtopngconverter.fragment.SettingsDialogFragment;

public class ImageConverterActivity extends AbstractActivity implements
        SettingsDialogFragment.NoticeDialogListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //If empty state
        ImageUploadFragment imageUploadFragment = (ImageUploadFragment) getSupportFragmentManager().findFragmentByTag("ImageUploadFragment");

        // After recreation the fragment manager restores the fragment under its tag, so a new one
        // is added only when none is found, which avoids stacking a second copy.
        if(imageUploadFragment == null) {
            imageUploadFragment = new ImageUploadFragment();
            replaceFragment(getString(R.string.image_converter_label),imageUploadFragment,"ImageUploadFragment", R.string.image_converter_label);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.upload_image_menu,menu);
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs the back-stack change handler on each start, not only when the stack changes.
        onBackStackChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDialogPositiveClick() {
        // The dialog reports to the activity rather than the fragment, so the click is forwarded
        // by tag and dropped if the fragment is absent.
        ImageUploadFragment imageUploadFragment = (ImageUploadFragment) getSupportFragmentManager().findFragmentByTag("ImageUploadFragment");
        if(imageUploadFragment !=null) imageUploadFragment.onDialogPositiveClick();
    }
}
