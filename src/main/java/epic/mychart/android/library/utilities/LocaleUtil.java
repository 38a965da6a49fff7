/*
 * Overrides the app locale with a language tag saved under AppLocale. It either changes a
 * Resources configuration in place or wraps a Context with a copied configuration, and it leaves
 * the system locale when the tag is empty or missing.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtil {
    private static Locale getLocale() {
        String tag = PreferenceUtil.getString("AppLocale", "");
        // A tag such as "es-MX" becomes Spanish (Mexico); an empty or missing tag gives null,
        // which every caller here treats as no change.
        return TextUtil.isEmpty(tag) ? null : Locale.forLanguageTag(tag);
    }

    public static void applyLocale(Resources resources) {
        Locale locale = getLocale();
        if (locale != null) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static Context wrapContext(Context base) {
        Locale locale = getLocale();
        if (locale == null) {
            return base;
        }
        // Works on a copy, so the base context's own configuration is left unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Has the same effect as applyLocale on the context's resources; no new context is created.
     */
    public static void updateLocale(Context base) {
        applyLocale(base.getResources());
    }
}
