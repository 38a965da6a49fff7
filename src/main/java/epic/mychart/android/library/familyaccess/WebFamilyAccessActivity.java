/*
 * Web viewer screen for the page named familyaccess. Its URL is the server URL, that page name and
 * the current session token as a query parameter.
 */
package epic.mychart.android.library.familyaccess;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.WebViewActivity;
import epic.mychart.android.library.general.WebLinkUtil;

public class WebFamilyAccessActivity extends WebViewActivity {
    public static Intent makeIntent(Context context) {
        return makeIntent(context, WebFamilyAccessActivity.class, WebLinkUtil.getPageUrl("familyaccess"));
    }
}
