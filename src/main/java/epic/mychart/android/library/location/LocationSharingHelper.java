/*
 * Turns location sharing on by saving the preference first and then starting arrival monitoring.
 * Monitoring asks for GPS updates at most every 60 seconds and 100 meters.
 */
package epic.mychart.android.library.location;

import android.content.Context;

import epic.mychart.android.library.utilities.LocationPreferences;

public class LocationSharingHelper {
    public static void enableLocationSharing(Context context) {
        LocationPreferences.setLocationSharingEnabled(true);
        AppointmentArrivalMonitoringManager.startMonitoring(context);
    }
}
