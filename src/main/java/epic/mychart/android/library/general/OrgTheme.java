/*
 * Snapshot of a server's header and background colors, taken when the object is constructed, plus
 * a status bar color derived from the header color.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import com.epic.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.prelogin.WebServer;

public class OrgTheme {
    private final int actionBarColor;
    private final int backgroundColor;

    public OrgTheme(Context context, WebServer server) {
        actionBarColor = server.getBrandedColor(context, IPETheme.BrandedColor.HEADER_COLOR);
        backgroundColor = server.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getStatusBarColor() {
        // Each channel is scaled to four fifths and alpha becomes fully opaque. For example,
        // header rgb(200, 100, 50) gives rgb(160, 80, 40).
        return Color.rgb(Color.red(actionBarColor) * 4 / 5, Color.green(actionBarColor) * 4 / 5, Color.blue(actionBarColor) * 4 / 5);
    }
}
