package epic.mychart.android.library.accountsettings;

import org.json.JSONObject;

import epic.mychart.android.library.utilities.SecurityPreferences;

class UnlinkDeviceCallback extends AccountSettingsCallback<JSONObject> {
    private final Device device;

    UnlinkDeviceCallback(AccountSettingsActivity activity, Device device) {
        super(activity);
        this.device = device;
    }

    @Override
    void onSuccess(JSONObject result) {
        if (device.equals(SecurityPreferences.getThisDevice())) {
            SecurityPreferences.forgetThisDevice();
        }
        activity.refreshDevices();
    }
}
