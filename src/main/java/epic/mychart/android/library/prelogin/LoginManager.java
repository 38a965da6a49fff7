/*
 * Sends login requests and turns the responses into session state and activity-style results. The
 * three public entry points differ only in the action path and the credential pairs. start posts
 * the username and app version plus those pairs. On success it builds the user and person list
 * from the JSON, sets the session in three places and remembers the username on the server. Any
 * other outcome is mapped to a LoginResult by name, and one requestCode tags every listener call
 * for a single attempt.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.epic.patientengagement.core.mychartweb.WebSessionManager;
import com.epic.patientengagement.core.session.ContextProvider;
import com.epic.patientengagement.core.session.IPEPerson;
import com.epic.patientengagement.core.session.IPEUser;
import com.epic.patientengagement.core.session.PatientContext;
import com.epic.patientengagement.core.session.UserContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.HttpUtil;
import epic.mychart.android.library.utilities.SecurityPreferences;

/**
 * Logs in against the server MyChartManager points at. The listener hears 10000 when a login starts, then
 * RESULT_OK, or RESULT_CANCELED with the LoginResult (read it with getResult).
 */
public class LoginManager {
    /**
     * Implemented by the screen that starts the login. getContext is read once per request to get
     * the app version resource.
     */
    public interface LoginStateListener {
        Context getContext();

        boolean isLoginScreen();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public enum LoginResult {
        /**
         * Each constant's name must match the server's result string exactly for the mapping in
         * start. Several constants share a message, so different failures can show the same text.
         */
        Failed(R.string.wp_login_failed_message),
        AppVersionTooLow(R.string.wp_login_update_message),
        PasswordExpired(R.string.wp_login_password_expired_message),
        MaxAttemptsExceededCanResetPassword(R.string.wp_login_failed_message),
        SecondaryLoginPasswordChanged(R.string.wp_login_secondary_failed_message),
        SecondaryLoginInvalidAuthToken(R.string.wp_login_secondary_failed_message),
        SecondaryLoginPasswordExpired(R.string.wp_login_password_expired_message),
        SecondaryLoginUnknownError(R.string.wp_login_secondary_failed_message),
        SecondaryLoginDeviceInActive(R.string.wp_login_secondary_failed_message),
        SecondaryLoginDeviceNotFound(R.string.wp_login_secondary_failed_message),
        UnknownError(R.string.wp_login_unknown_error_message);

        private final int messageId;

        LoginResult(int messageId) {
            this.messageId = messageId;
        }

        /**
         * Every result uses the same title; only the message varies by constant.
         */
        public String getErrorTitle(Context context) {
            return context.getString(R.string.wp_login_failed_title);
        }

        public String getErrorMessage(Context context) {
            return context.getString(messageId);
        }
    }

    private static final String EXTRA_RESULT = "LoginManager#result";

    public static LoginResult getResult(Intent data) {
        // A null intent, or one without the extra, yields UnknownError instead of null, so callers
        // always have a message to show.
        LoginResult result = data == null ? null : (LoginResult)data.getSerializableExtra(EXTRA_RESULT);
        return result == null ? LoginResult.UnknownError : result;
    }

    public static void login(LoginStateListener listener, String username, String password, WebServer server, int requestCode) {
        // The posted pairs are username, appVersion and then password.
        start(listener, server, username, requestCode, "login", "password", password);
    }

    public static void loginWithToken(LoginStateListener listener, String username, String token, WebServer server, int requestCode, boolean silentRefresh) {
        start(listener, server, username, requestCode, "tokenlogin", "token", token);
    }

    public static void loginWithSecondary(LoginStateListener listener, String username, String password, WebServer server, LoginActivity.SecondaryLoginMethod method, int requestCode) {
        // Unlike the other two entry points, this one adds a deviceId pair, taken from
        // SecurityPreferences, after the password.
        start(listener, server, username, requestCode, "secondarylogin", "password", password, "deviceId", SecurityPreferences.getThisDevice().getDeviceId());
    }

    private static void start(LoginStateListener listener, WebServer server, String username, int requestCode, String action, String... credentials) {
        // The result code 10000 is sent before the request goes out to signal that the attempt has
        // started. Listeners must not treat it as either OK or cancelled.
        listener.onActivityResult(requestCode, 10000, null);
        // The list holds alternating names and values, so credentials must also come as name,
        // value pairs to keep them aligned.
        List<String> params = new ArrayList<>(Arrays.asList("username", username, "appVersion",
                String.valueOf(listener.getContext().getResources().getInteger(R.integer.wp_app_version))));
        params.addAll(Arrays.asList(credentials));
        HttpUtil.post(MyChartManager.getServerUrl() + action, response -> {
            // A null response is treated as the text UnknownError. A response without a result
            // field gives an empty string, which matches no constant.
            String result = response == null ? LoginResult.UnknownError.name() : response.optString("result");
            if (result.equals("Success")) {
                openSession(server, username, response);
                listener.onActivityResult(requestCode, Activity.RESULT_OK, null);
                return;
            }
            // The scan keeps the last constant whose name equals result and otherwise stays at
            // UnknownError. For example, AppVersionTooLow maps to that constant, while an unknown
            // string stays UnknownError.
            LoginResult failure = LoginResult.UnknownError;
            for (LoginResult value : LoginResult.values()) {
                failure = value.name().equals(result) ? value : failure;
            }
            // The failure rides in the intent extra so that getResult can read it back.
            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_RESULT, failure));
        }, params.toArray(new String[0]));
    }

    private static void openSession(WebServer server, String username, JSONObject account) {
        String accountId = account.optString("accountId");
        // IPEUser is used as a functional interface whose single method returns the account id.
        IPEUser user = () -> accountId;
        List<IPEPerson> persons = new ArrayList<>();
        JSONArray list = account.optJSONArray("persons");
        // A missing persons array leaves the list empty. Each element is expected to be an object,
        // since its id and name are read from it directly.
        for (int i = 0; list != null && i < list.length(); i++) {
            String id = list.optJSONObject(i).optString("id");
            String name = list.optJSONObject(i).optString("name");
            persons.add(new IPEPerson() {
                @Override
                public String getIdentifier() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }
            });
        }
        // Sets the session in the same three places SessionCleaner clears. The token is an empty
        // string when the response has none, because optString defaults to empty.
        ContextHelper.setSession(server, username, account.optString("token"), user);
        ContextProvider.get().setContext(new UserContext(server.getOrgId(), user, persons), server);
        WebSessionManager.setPatientContext(new PatientContext());
        // Stored on the server object only after the session is open.
        server.setLastUsername(username);
    }
}
