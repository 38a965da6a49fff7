/*
 * Counts app launches in a preference stored as a string. It reads the value with a default of 0,
 * adds one and writes it back, so the first call stores 1.
 */
package epic.mychart.android.library.general;

import epic.mychart.android.library.utilities.PreferenceUtil;

public class AppTracker {
    public static void trackAppLaunch() {
        PreferenceUtil.putString("AppLaunchCount", String.valueOf(Integer.parseInt(PreferenceUtil.getString("AppLaunchCount", "0")) + 1));
    }
}
