/*
 * Stores one saved password per org id in shared preferences, with a per-org flag marking it
 * rejected; saving a password clears that flag.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

public class CredentialStore {
    public static void savePassword(String orgId, String password) {
        PreferenceUtil.putString("SavedPassword#" + orgId, password);
        PreferenceUtil.remove("SavedPasswordRejected#" + orgId);
    }

    public static String getSavedPassword(String orgId) {
        // An empty string, not null, means no password is saved, and hasSavedPassword relies on
        // this.
        return PreferenceUtil.getString("SavedPassword#" + orgId, "");
    }

    public static boolean hasSavedPassword(String orgId) {
        return !TextUtil.isEmpty(getSavedPassword(orgId));
    }

    public static void rejectSavedPassword(String orgId) {
        PreferenceUtil.putBoolean("SavedPasswordRejected#" + orgId, true);
    }

    public static boolean isSavedPasswordRejected(String orgId) {
        return PreferenceUtil.getBoolean("SavedPasswordRejected#" + orgId, false);
    }

    /**
     * Clears the password and its rejected flag together, so a later save starts with no flag.
     */
    public static void removeSavedPassword(Context context, String orgId) {
        PreferenceUtil.remove("SavedPassword#" + orgId);
        PreferenceUtil.remove("SavedPasswordRejected#" + orgId);
    }

    /**
     * Delegates to SecurityPreferences, whose removeSecondaryLogin also removes this org's saved
     * password.
     */
    public static void removeSecondaryLogin(Context context, String orgId) {
        SecurityPreferences.removeSecondaryLogin(orgId);
    }
}
