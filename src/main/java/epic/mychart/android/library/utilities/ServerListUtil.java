/*
 * Helpers for the org list: a preference key name, a check for a held session token, opening this
 * app's store listing, and splitting text on a literal character.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ServerListUtil {
    public static String getShowProviderSelectionPrefKey() {
        return "ShowProviderSelection";
    }

    public static boolean canAutoLaunchMain() {
        return ContextHelper.getToken() != null;
    }

    public static void openAppStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Pattern.quote makes the separator literal, so '^' splits "A^B^C" into [A, B, C]. Empty text
     * gives an empty list, and the returned list has a fixed size.
     */
    public static List<String> split(String text, char separator) {
        return Arrays.asList(TextUtils.split(text, Pattern.quote(String.valueOf(separator))));
    }
}
