package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.utilities.SecurityPreferences;

class RemoveAllDevicesListener implements MessageDialogUtil.ConfirmationDialogListener {
    private final AccountSettingsActivity activity;

    RemoveAllDevicesListener(AccountSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogConfirmed() {
        AccountSettingsService.removeAllDevices(new UnlinkDeviceCallback(activity, SecurityPreferences.getThisDevice()));
    }
}
