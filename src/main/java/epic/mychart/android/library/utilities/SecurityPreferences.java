/*
 * Stores, per org id, the secondary login used for passcode and fingerprint sign-in: a username, a
 * passcode, a fingerprint flag and the saved password kept in CredentialStore. It also keeps this
 * device's record as JSON and creates that record with a random id the first time it is read.
 * Turning off passcode or fingerprint removes the whole secondary login only when the other method
 * is also off. Methods that take no org id act on ContextHelper's current org.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.general.MyChartApplication;

public class SecurityPreferences {
    public static Device getThisDevice() {
        String saved = PreferenceUtil.getString("ThisDevice", "");
        if (TextUtil.isEmpty(saved)) {
            // On first read this builds a record from a random UUID, the package name and the
            // device model, then calls itself to parse it back. apply() has already updated the
            // in-memory preferences, so the second call finds the string and stops.
            setThisDevice(newDevice(UUID.randomUUID().toString(), MyChartApplication.getContext().getPackageName(), Build.MODEL));
            return getThisDevice();
        }
        try {
            return new Device(new JSONObject(saved));
        } catch (JSONException e) {
            // Stored JSON that fails to parse becomes an unchecked error instead of being replaced
            // by a fresh device.
            throw new IllegalStateException(e);
        }
    }

    private static Device newDevice(String deviceId, String appId, String name) {
        try {
            // A new or reset device always starts with status OFF.
            return new Device(new JSONObject().put("deviceId", deviceId).put("appId", appId).put("name", name).put("status", "OFF"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This device, unlinked: it keeps its ids, with notifications off and no logins, and its passcode and
     * fingerprint login at the signed-in org are gone.
     */
    public static void forgetThisDevice() {
        Device device = getThisDevice();
        setThisDevice(newDevice(device.getDeviceId(), device.getAppId(), device.getName()));
        removeSecondaryLogin(ContextHelper.getCurrentOrganization());
    }

    public static void setThisDevice(Device device) {
        PreferenceUtil.putString("ThisDevice", device.toJson().toString());
    }

    /**
     * The secret goes through CredentialStore.savePassword, which also clears the org's rejected
     * flag.
     */
    public static void saveSecondaryLogin(String orgId, String username, String secret) {
        PreferenceUtil.putString("SecondaryLogin#" + orgId, username);
        CredentialStore.savePassword(orgId, secret);
    }

    public static String getSecondaryLoginUsername() {
        return getSecondaryLoginUsername(ContextHelper.getCurrentOrganization());
    }

    public static String getSecondaryLoginUsername(String orgId) {
        return PreferenceUtil.getString("SecondaryLogin#" + orgId, "");
    }

    public static boolean isFingerprintEnabled() {
        return isFingerprintEnabled(ContextHelper.getCurrentOrganization());
    }

    public static boolean isFingerprintEnabled(String orgId) {
        return PreferenceUtil.getBoolean("Fingerprint#" + orgId, false);
    }

    public static void setFingerprintEnabled(String orgId) {
        PreferenceUtil.putBoolean("Fingerprint#" + orgId, true);
    }

    public static boolean isPasscodeEnabled() {
        return isPasscodeEnabled(ContextHelper.getCurrentOrganization());
    }

    /**
     * A passcode counts as set when its stored string is not empty.
     */
    public static boolean isPasscodeEnabled(String orgId) {
        return !TextUtil.isEmpty(getPasscode(orgId));
    }

    public static String getPasscode(String orgId) {
        return PreferenceUtil.getString("Passcode#" + orgId, "");
    }

    public static void setPasscode(String orgId, String passcode) {
        PreferenceUtil.putString("Passcode#" + orgId, passcode);
    }

    /**
     * If a passcode is still set, only the fingerprint flag is removed and the secondary login
     * stays. If no passcode is set, removeSecondaryLogin also clears the username and the saved
     * password.
     */
    public static void removeFingerprint(Context context) {
        String orgId = ContextHelper.getCurrentOrganization();
        PreferenceUtil.remove("Fingerprint#" + orgId);
        if (!isPasscodeEnabled(orgId)) {
            removeSecondaryLogin(orgId);
        }
    }

    /**
     * Works the same way as removeFingerprint: the secondary login stays while fingerprint is
     * still enabled for the org.
     */
    public static void removePasscode(Context context) {
        String orgId = ContextHelper.getCurrentOrganization();
        PreferenceUtil.remove("Passcode#" + orgId);
        if (!isFingerprintEnabled(orgId)) {
            removeSecondaryLogin(orgId);
        }
    }

    /**
     * Removes every per-org piece at once, including the passcode and the fingerprint flag, so
     * both sign-in methods are off afterwards.
     */
    public static void removeSecondaryLogin(String orgId) {
        PreferenceUtil.remove("SecondaryLogin#" + orgId);
        PreferenceUtil.remove("Passcode#" + orgId);
        PreferenceUtil.remove("Fingerprint#" + orgId);
        CredentialStore.removeSavedPassword(null, orgId);
    }
}
