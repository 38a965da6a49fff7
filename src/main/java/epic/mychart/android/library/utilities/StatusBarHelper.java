/*
 * Sets the status bar color of an activity's window to the given ARGB color int.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;

public class StatusBarHelper {
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
