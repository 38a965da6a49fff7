package epic.mychart.android.library.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * While location sharing is on, the device's location goes to the app as APPOINTMENT_ARRIVAL_LOCATION broadcasts,
 * for the appointments feature (not in this library) to check in on arrival.
 */
public class AppointmentArrivalMonitoringManager {
    private static PendingIntent getArrivalIntent(Context context) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent("APPOINTMENT_ARRIVAL_LOCATION").setPackage(context.getPackageName());
        // The same action, package and request code 0 yield an equal PendingIntent on each call,
        // which lets stopMonitoring remove what startMonitoring registered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    static void startMonitoring(Context context) {
        // GPS updates come no more than once per 60 s (60000 ms) and 100 m apart. The location
        // permission must already be granted.
        context.getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, getArrivalIntent(context));
    }

    public static void stopMonitoring(Context context) {
        context.getSystemService(LocationManager.class).removeUpdates(getArrivalIntent(context));
    }
}
