// Stand-in for the maker's core library (not served): opens a URL in the browser.
package com.epic.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebUtil {
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
