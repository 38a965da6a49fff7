/*
 * Wraps one private SharedPreferences file reached through the application context. It offers
 * string and boolean reads with defaults, plus writes and removals. Writes use apply(), which
 * updates memory at once and writes to disk asynchronously, so a read straight after a write sees
 * the new value.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import epic.mychart.android.library.general.MyChartApplication;

public class PreferenceUtil {
    /**
     * Looked up on every call rather than cached, which works because the platform returns the
     * same instance for a given file name.
     */
    private static SharedPreferences getPreferences() {
        return MyChartApplication.getContext().getSharedPreferences("MyChartPreferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
