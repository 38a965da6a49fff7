/*
 * Base activity that fixes the order of creation steps: setUp, layout inflation, view lookup,
 * restoring bundle state, then restoring a retained object. Last, it picks the devices fragment or
 * a loading fragment depending on whether the data fragment is ready. The same pick runs again in
 * onResume when the subclass asks for it. The class can also clear the session and restart at the
 * login screen in a fresh task.
 */
package epic.mychart.android.library.customactivities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.general.SessionCleaner;
import epic.mychart.android.library.prelogin.LoginActivity;

public abstract class TitledMyChartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it must not touch views. The default does nothing.
        setUp(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        if (savedInstanceState != null) {
            restoreActivityState(savedInstanceState);
        }
        Object retainedObject = getLastCustomNonConfigurationInstance();
        if (retainedObject != null) {
            restoreRetainedObject(retainedObject);
        }
        showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefreshOnResume()) {
            showContent();
        }
    }

    private void showContent() {
        if (isDataFragmentReady()) {
            showDevicesFragment();
        } else {
            showLoadingFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveActivityState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returning null when retention is off makes the next instance's
        // getLastCustomNonConfigurationInstance yield null, so restoreRetainedObject is skipped.
        return shouldRetainState() ? getRetainedObject() : null;
    }

    protected void setUp(Bundle savedInstanceState) {
    }

    protected void handleMyChartOpenIssue() {
        SessionCleaner.clearSession();
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to screens from the cleared session.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void restoreActivityState(Bundle activityState);

    protected abstract void saveActivityState(Bundle activityState);

    protected abstract boolean shouldRetainState();

    protected abstract boolean shouldRefreshOnResume();

    protected abstract Object getRetainedObject();

    protected abstract boolean restoreRetainedObject(Object retainedObject);

    protected abstract void showDevicesFragment();

    protected abstract void showLoadingFragment();

    protected abstract boolean isDevicesFragmentAdded();

    protected abstract boolean isDataFragmentReady();
}
