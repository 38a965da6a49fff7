/*
 * Caches whether the device has fingerprint hardware with at least one enrolled fingerprint,
 * computing this on the first query.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class BiometricUtil {
    /**
     * Null until initialize runs; isFingerprintSupported then returns the cached answer without
     * rechecking, unless initialize is called again.
     */
    private static Boolean fingerprintSupported;

    public static void initialize(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        fingerprintSupported = manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static boolean isFingerprintSupported(Context context) {
        if (fingerprintSupported == null) {
            initialize(context);
        }
        return fingerprintSupported;
    }
}
