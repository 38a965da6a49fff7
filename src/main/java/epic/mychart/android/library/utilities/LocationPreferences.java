/*
 * Keeps the user's location-sharing switch in preferences, off by default, and checks whether the
 * app holds fine location permission through the application context.
 */
package epic.mychart.android.library.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import epic.mychart.android.library.general.MyChartApplication;

public class LocationPreferences {
    public static boolean isLocationSharingEnabled(Context context) {
        return PreferenceUtil.getBoolean("LocationSharing", false);
    }

    public static void setLocationSharingEnabled(boolean enabled) {
        PreferenceUtil.putBoolean("LocationSharing", enabled);
    }

    /**
     * Checks fine location only, so coarse permission on its own counts as not granted.
     */
    public static boolean hasLocationPermission() {
        return MyChartApplication.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
