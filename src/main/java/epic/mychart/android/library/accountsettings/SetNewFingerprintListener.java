package epic.mychart.android.library.accountsettings;

/**
 * Drops the other account's passcode and fingerprint login on this device, then sets up fingerprint login.
 */
class SetNewFingerprintListener extends SetNewPasscodeListener {
    SetNewFingerprintListener(AccountSettingsActivity activity) {
        super(activity);
    }

    @Override
    void setUpNew() {
        activity.toggleFingerprint();
    }
}
