package epic.mychart.android.library.accountsettings;

import java.util.List;

class GetDevicesCallback extends AccountSettingsCallback<List<Device>> {
    GetDevicesCallback(AccountSettingsActivity activity) {
        super(activity);
    }

    @Override
    void onSuccess(List<Device> devices) {
        activity.dataFragment.setDevices(devices);
    }
}
