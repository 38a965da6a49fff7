package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;

abstract class AccountSettingsCallback<T> implements AccountSettingsService.ServiceCallback<T> {
    final AccountSettingsActivity activity;

    AccountSettingsCallback(AccountSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(T result) {
        if (result != null) {
            onSuccess(result);
            return;
        }
        activity.refreshRunning.set(false);
        activity.notificationCheckRunning.set(false);
        activity.showDevicesView();
        MessageDialogUtil.showMessage(activity, activity.getString(R.string.wp_request_failed));
    }

    abstract void onSuccess(T result);
}
