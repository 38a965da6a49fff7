/*
 * Builds server page URLs from a page name and opens them in the in-app web viewer.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.net.Uri;

import epic.mychart.android.library.customactivities.WebViewActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ContextHelper;

public class WebLinkUtil {
    public enum WebLinkHost {
        MOBILE_PERSONALIZE("personalize");

        private final String mode;

        WebLinkHost(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }
    }

    public static void openLink(Context context, String link, String title) {
        // Only the link's host is kept and used as the page name, so a link whose host is billing
        // opens the page billing.
        context.startActivity(WebViewActivity.makeIntent(context, WebViewActivity.class, getPageUrl(Uri.parse(link).getHost())));
    }

    public static String getPageUrl(String page) {
        // The result is the server URL, then the page name, then ?token= with the session token
        // percent-encoded. If the server URL was never set, the string starts with null.
        return MyChartManager.getServerUrl() + page + "?token=" + Uri.encode(ContextHelper.getToken());
    }
}
