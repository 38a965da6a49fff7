package epic.mychart.android.library.accountsettings;

import android.content.DialogInterface;

import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.SecurityPreferences;

/**
 * Drops the other account's passcode and fingerprint login on this device, then sets up a passcode.
 */
class SetNewPasscodeListener implements DialogInterface.OnClickListener {
    final AccountSettingsActivity activity;

    SetNewPasscodeListener(AccountSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SecurityPreferences.removeSecondaryLogin(ContextHelper.getCurrentOrganization());
        setUpNew();
    }

    void setUpNew() {
        activity.changePasscodeSetting();
    }
}
