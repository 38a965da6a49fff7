package epic.mychart.android.library.accountsettings;

class RegisterDeviceCallback extends UpdateDeviceCallback {
    RegisterDeviceCallback(AccountSettingsActivity activity) {
        super(activity);
    }
}
