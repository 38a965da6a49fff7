package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.utilities.SecurityPreferences;

class UpdateDeviceCallback extends AccountSettingsCallback<Device> {
    UpdateDeviceCallback(AccountSettingsActivity activity) {
        super(activity);
    }

    @Override
    void onSuccess(Device device) {
        SecurityPreferences.setThisDevice(device);
        activity.refreshRunning.set(false);
        activity.notificationCheckRunning.set(false);
        activity.refreshDevices();
    }
}
