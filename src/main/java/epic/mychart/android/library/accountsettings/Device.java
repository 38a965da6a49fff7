package epic.mychart.android.library.accountsettings;

import org.json.JSONObject;

public class Device {
    public enum DeviceStatus {
        ON,
        OFF
    }

    private final JSONObject json;

    public Device(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String getDeviceId() {
        return json.optString("deviceId");
    }

    public String getAppId() {
        return json.optString("appId");
    }

    public String getName() {
        return json.optString("name");
    }

    public DeviceStatus getStatus() {
        return DeviceStatus.valueOf(json.optString("status", "OFF"));
    }

    public String getPrimaryLogin() {
        return json.optString("primaryLogin");
    }

    public String getSecondaryLogin() {
        return json.optString("secondaryLogin");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Device && getDeviceId().equals(((Device) other).getDeviceId()) && getAppId().equals(((Device) other).getAppId());
    }

    @Override
    public int hashCode() {
        return getDeviceId().hashCode();
    }
}
