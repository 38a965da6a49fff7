/*
 * Opens the server's password reset page in the web viewer with the chosen action added as a query
 * value. createIntent returns null when the server has no reset URL, so callers must check before
 * starting it.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;

import com.epic.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customactivities.WebViewActivity;

public class AccountManagementWebViewActivity extends WebViewActivity {
    public enum AccountAction {
        ResetPassword,
        ResetPasswordOnMaxPasswordAttemptsExceeded
    }

    public static Intent createIntent(Context context, WebServer server, AccountAction action) {
        if (StringUtils.isNullOrEmpty(server.getResetPasswordUrl())) {
            return null;
        }
        // The action value is the enum constant's exact name, for example ?action=ResetPassword.
        return makeIntent(context, AccountManagementWebViewActivity.class, server.getResetPasswordUrl() + "?action=" + action.name());
    }
}
