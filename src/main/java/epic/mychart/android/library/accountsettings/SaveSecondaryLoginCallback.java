package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.SecurityPreferences;

class SaveSecondaryLoginCallback extends AccountSettingsCallback<String> {
    SaveSecondaryLoginCallback(AccountSettingsActivity activity) {
        super(activity);
    }

    @Override
    void onSuccess(String secret) {
        String orgId = ContextHelper.getCurrentOrganization();
        SecurityPreferences.saveSecondaryLogin(orgId, activity.username, secret);
        SecurityPreferences.setFingerprintEnabled(orgId);
        activity.refreshDevices();
    }
}
