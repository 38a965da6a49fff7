/*
 * Static access point for build-variant flags read from boolean resources, for the intent that
 * opens the main activity, and for the server base URL held in memory for the process.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.MyChartApplication;
import epic.mychart.android.library.springboard.MainActivity;

public class MyChartManager {
    /**
     * Null until setServerUrl is called. Callers use it as a plain prefix, so whatever it ends
     * with is joined directly to the page or action name.
     */
    private static String serverUrl;

    private static boolean getVariant(int id) {
        // Depends on MyChartApplication.getContext having been set during Application.onCreate.
        return MyChartApplication.getContext().getResources().getBoolean(id);
    }

    public static boolean isBrandedApp() {
        return getVariant(R.bool.wp_branded_app);
    }

    public static boolean isEpicSubmittedApp() {
        return getVariant(R.bool.wp_epic_submitted_app);
    }

    public static boolean isSelfSubmittedApp() {
        return getVariant(R.bool.wp_self_submitted_app);
    }

    public static Intent getMainActivityIntentInternal(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
