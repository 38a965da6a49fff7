/*
 * Posts the current session token to the server's refresh endpoint and clears the session if that
 * call comes back with no response.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.SessionCleaner;

public class AuthRefresher {
    public static void refreshIfNeeded() {
        String token = ContextHelper.getToken();
        if (token != null) {
            HttpUtil.post(MyChartManager.getServerUrl() + "refresh", response -> {
                // The session is cleared only if the token is unchanged, so a session that started
                // while the request was pending is kept.
                if (response == null && token.equals(ContextHelper.getToken())) {
                    SessionCleaner.clearSession();
                }
            }, "token", token);
        }
    }
}
