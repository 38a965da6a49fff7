/*
 * Base for screens shown before sign-in. On a fresh launch, onCreate records an incoming link or a
 * push notification's org. It then lets the subclass restore its bundle state and any object kept
 * across a configuration change. setContentView is overridden so that every layout set runs the
 * subclass's view lookup and then reapplies the current header theme. onResume refreshes the
 * server list when data is loaded and has servers, and otherwise starts loading. The class also
 * owns a single loading dialog and simple alerts.
 */
package epic.mychart.android.library.customactivities;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.epic.patientengagement.core.session.ContextProvider;
import com.epic.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.pushnotifications.PendingLinkStore;
import epic.mychart.android.library.pushnotifications.PushRegistrar;
import epic.mychart.android.library.utilities.TextUtil;

public abstract class PreLoginMyChartActivity extends AppCompatActivity implements MessageDialogUtil.ConfirmationDialogListener {
    /**
     * Cached in onCreate. It can be null when the activity has no action bar, and applyTheme
     * checks for that.
     */
    protected ActionBar actionBar;
    protected TextView titleView;
    protected ImageView iconView;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();

        // An incoming link, or a tapped notification's org, waits until the login screen handles it.
        Uri link = getIntent().getData();
        // Skipped when savedInstanceState is non-null. A recreated activity whose intent still
        // carries the link therefore does not queue it a second time.
        if (link != null && savedInstanceState == null) {
            PendingLinkStore.getInstance().setPendingUrl(link.toString());
        }
        String pushOrg = getIntent().getStringExtra("orgId");
        if (pushOrg != null && savedInstanceState == null) {
            PushRegistrar.getInstance().setPendingOrg(pushOrg);
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // This is whatever the previous instance returned from getRetainedState. It is null on a
        // fresh launch or when that method returned null.
        Object retainedState = getLastCustomNonConfigurationInstance();
        if (retainedState != null) {
            restoreRetainedState(retainedState);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // initializeViews runs only after the layout is inflated so its view lookups succeed, and
        // the theme is applied again each time a layout is set.
        super.setContentView(layoutResID);
        initializeViews();
        applyTheme(ContextProvider.getCurrentTheme());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks must hold to refresh. When data is ready but there are no servers, loadData
        // runs again instead of refreshing an empty list.
        if (isDataReady() && hasServers()) {
            refreshServers();
        } else {
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return getRetainedState();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void applyTheme(IPETheme theme) {
        if (actionBar == null) {
            return;
        }
        // Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, so the default title
        // and home icon are hidden and only a custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // A null theme keeps the default background, but the display options above are still
        // switched.
        if (theme != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_COLOR)));
        }
    }

    /**
     * True while the link saved in onCreate is still pending, that is, while its URL is non-empty.
     */
    protected boolean shouldStayOnLogin() {
        return !TextUtil.isEmpty(PendingLinkStore.getInstance().getPendingUrl());
    }

    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    public void showLoadingDialog(String message) {
        // Dismissing first keeps at most one dialog in loadingDialog. Without it, a second call
        // would overwrite the reference and the first dialog could never be dismissed.
        hideLoadingDialog();
        // The dialog is indeterminate and not cancelable, so it stays up until hideLoadingDialog
        // is called.
        loadingDialog = ProgressDialog.show(this, null, message, true, false);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showAlertMessage(int messageId, int titleId, boolean finishOnOk, Object... args) {
        // A titleId of 0 shows no title, and args fill the message's format placeholders. With
        // finishOnOk false, the OK button only closes the dialog.
        new AlertDialog.Builder(this).setTitle(titleId == 0 ? null : getString(titleId)).setMessage(getString(messageId, args))
                .setPositiveButton(R.string.wp_generic_ok, finishOnOk ? (dialog, which) -> finish() : null).show();
    }

    protected abstract int getScreenType();

    protected abstract void initializeViews();

    protected abstract void restoreState(Bundle bundle);

    protected abstract void saveState(Bundle bundle);

    protected abstract boolean restoreRetainedState(Object retainedState);

    protected abstract Object getRetainedState();

    protected abstract void loadData();

    protected abstract boolean isDataReady();

    protected abstract boolean hasServers();

    protected abstract void refreshServers();
}
