/*
 * Base activity that sets the main layout, creates a FileSettingsDao that subclasses and fragments
 * reach through getFileSettingsDao, and keeps a fragment back stack in R.id.fragment_container.
 * Fragments are pushed by add or replace, each with a breadcrumb title stored on its back stack
 * entry. The home, up and back buttons pop one entry while more than one remains, and otherwise
 * finish the activity with RESULT_CANCELED, so the last fragment is never popped on its own. After
 * a pop, onBackStackChanged copies the top entry's breadcrumb title into the action bar.
 */
package velvovan.svgtopngconverter.app_data;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import velvovan.svgtopngconverter.DatabaseUtil.FileSettingsDao;
import velvovan.svgtopngconverter.R;

import rx.android.lifecycle.LifecycleEvent;
import rx.subjects.BehaviorSubject;

public  abstract class AbstractActivity extends SvgConverterActivity {

    protected FileSettingsDao mFileSettingsDao;
    /**
     * A BehaviorSubject hands its latest event to each new subscriber; the only event sent in this
     * class is CREATE, at the end of onCreate.
     */
    private final BehaviorSubject<LifecycleEvent> mLifecycleSubject = BehaviorSubject.create();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFileSettingsDao = new FileSettingsDao(this);
        mLifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                homeButtonPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void homeButtonPressed() {
        // The threshold is 1, not 0: with two entries one is popped and one stays, and with a
        // single entry the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
            // Refreshes the action bar title from whatever entry is now on top.
            onBackStackChanged();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the up handling, so back, up and home all follow the same
        // pop-or-finish rule.
        onSupportNavigateUp();
        onBackStackChanged();
    }

    /**
     * myTag names the back stack entry, tag names the fragment, and labelId is a string resource
     * used later as the action bar title.
     */
    public void replaceFragment(String myTag, Fragment fragment, String tag, int labelId) {
        getSupportFragmentManager().
                beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .setBreadCrumbTitle(labelId)
                .addToBackStack(myTag).commit();
    }

    /**
     * Unlike replace, add leaves the current fragment in the container beneath the new one.
     */
    public void addFragment(String myTag, Fragment fragment, String tag, int labelId) {
        getSupportFragmentManager().
                beginTransaction()
                .add(R.id.fragment_container, fragment, tag)
                .setBreadCrumbTitle(labelId)
                .addToBackStack(myTag).commit();
    }

    /**
     * Same as the resource-id overload, but it takes the breadcrumb title as literal text.
     */
    public void replaceFragment(String myTag, Fragment fragment, String tag, String labelTitle) {
        getSupportFragmentManager().
                beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .setBreadCrumbTitle(labelTitle)
                .addToBackStack(myTag).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        // Always reports the event as handled, whether it popped an entry or finished.
        return true;
    }

    public void onBackStackChanged() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With an empty back stack the title is left as it is; the title also stays if the top
        // entry has no breadcrumb or there is no action bar.
        if (count > 0) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            if (backStackEntry.getBreadCrumbTitle() != null && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(backStackEntry.getBreadCrumbTitle());
            }
        }
    }

    public FileSettingsDao getFileSettingsDao() {
        return mFileSettingsDao;
    }
}
