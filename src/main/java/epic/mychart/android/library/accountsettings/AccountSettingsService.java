package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.epic.patientengagement.core.component.IAuthenticationComponentAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.HttpUtil;
import epic.mychart.android.library.utilities.SecurityPreferences;

public class AccountSettingsService {
    public interface ServiceCallback<T> {
        /**
         * @param result the answer, or null when the request failed
         */
        void onResult(T result);
    }

    private static long passwordVerifiedTime;
    private static String passwordVerifiedToken;
    private static boolean registrationPending;

    /**
     * True within five minutes of verifying the password in this session.
     */
    public static boolean isPasswordRecentlyVerified() {
        return ContextHelper.getToken() != null && ContextHelper.getToken().equals(passwordVerifiedToken)
                && System.currentTimeMillis() - passwordVerifiedTime < 5 * 60 * 1000;
    }

    public static boolean isRegistrationPending() {
        return registrationPending;
    }

    public static void call(String action, ServiceCallback<JSONObject> callback, String... params) {
        String[] request = Arrays.copyOf(params, params.length + 2);
        request[params.length] = "token";
        request[params.length + 1] = ContextHelper.getToken();
        HttpUtil.post(MyChartManager.getServerUrl() + action, callback::onResult, request);
    }

    public static void verifyPassword(String password, ServiceCallback<JSONObject> callback) {
        call("verifypassword", result -> {
            if (result != null) {
                passwordVerifiedTime = System.currentTimeMillis();
                passwordVerifiedToken = ContextHelper.getToken();
            }
            callback.onResult(result);
        }, "password", password);
    }

    public static void saveSecondaryLogin(String username, String password, Device device, ServiceCallback<String> callback) {
        call("savesecondarylogin", result -> callback.onResult(result == null ? null : result.optString("secret")),
                "username", username, "password", password, "deviceId", device.getDeviceId(), "appId", device.getAppId(), "name", device.getName());
    }

    public static void unlinkDevice(String deviceId, String appId, ServiceCallback<JSONObject> callback) {
        call("unlinkdevice", callback, "deviceId", deviceId, "appId", appId);
    }

    public static void removeAllDevices(ServiceCallback<JSONObject> callback) {
        call("removealldevices", callback);
    }

    public static void registerDevice(Context context, boolean enable, ServiceCallback<Device> callback) {
        registrationPending = true;
        Device device = SecurityPreferences.getThisDevice();
        call("registerdevice", result -> {
            registrationPending = false;
            callback.onResult(result == null ? null : new Device(result));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("WPRegistrationComplete"));
        }, "deviceId", device.getDeviceId(), "appId", device.getAppId(), "name", device.getName(), "enable", String.valueOf(enable));
    }

    public static void updateDevice(Device device, boolean enable, ServiceCallback<Device> callback) {
        call("updatedevice", result -> callback.onResult(result == null ? null : new Device(result)),
                "deviceId", device.getDeviceId(), "appId", device.getAppId(), "enable", String.valueOf(enable));
    }

    public static void getDevices(ServiceCallback<List<Device>> callback) {
        call("devices", result -> {
            JSONArray list = result == null ? null : result.optJSONArray("devices");
            List<Device> devices = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                devices.add(new Device(list.optJSONObject(i)));
            }
            callback.onResult(list == null ? null : devices);
        });
    }

    public static void getPreferences(ServiceCallback<GetPatientPreferencesResponse> callback) {
        call("preferences", result -> callback.onResult(result == null ? null : new GetPatientPreferencesResponse(result)));
    }

    public static void getTwoFactorInformation(ServiceCallback<IAuthenticationComponentAPI.ITwoFactorInformation> callback) {
        call("twofactor", result -> callback.onResult(result == null ? null : () -> result.optBoolean("enabled")));
    }
}
