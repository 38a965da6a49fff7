/*
 * Wraps one organization's JSON directory entry and reads its fields on demand with the org.json
 * opt accessors, so missing keys give an empty string, false or the supplied default. It is
 * Parcelable by writing the JSON text and reparsing it on the other side. It also supplies theme
 * colors parsed from the entry. The last username is kept in preferences per org id, outside the
 * JSON.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.epic.patientengagement.core.session.IPETheme;

import org.json.JSONException;
import org.json.JSONObject;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.PreferenceUtil;

public class WebServer implements Parcelable, IPETheme {
    public enum ServerType {
        PRODUCTION,
        CUSTOM_SERVER_PHONEBOOK
    }

    private final JSONObject json;

    public WebServer(JSONObject json) {
        this.json = json;
    }

    public static ServerType getServerType() {
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        return ServerType.valueOf(PreferenceUtil.getString("ServerType", ServerType.PRODUCTION.name()));
    }

    public static WebServer getDefaultServer(Context context) {
        try {
            // The default server comes from a JSON string resource. Malformed JSON fails fast as
            // an IllegalStateException.
            return new WebServer(new JSONObject(context.getString(R.string.wp_default_server)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrgId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getResetPasswordUrl() {
        return json.optString("resetUrl");
    }

    public String getUsernameLabel(Context context) {
        // The resource label is used only when the key is absent from the entry.
        return json.optString("usernameLabel", context.getString(R.string.wp_login_username_label));
    }

    public String getPasswordLabel(Context context) {
        return json.optString("passwordLabel", context.getString(R.string.wp_login_password_label));
    }

    public boolean hasDefaultUsername() {
        // has tells a missing key apart from a present one, which getDefaultUsername cannot do
        // because optString turns a missing key into an empty string.
        return json.has("defaultUsername");
    }

    public String getDefaultUsername() {
        return json.optString("defaultUsername");
    }

    public String getLastUsername() {
        // The preference key is LastUsername# followed by the org id, so each org keeps its own
        // last username.
        return PreferenceUtil.getString("LastUsername#" + getOrgId(), "");
    }

    public void setLastUsername(String username) {
        PreferenceUtil.putString("LastUsername#" + getOrgId(), username);
    }

    public boolean isFingerprintLoginDisabled() {
        // optBoolean is false when the key is absent, so fingerprint login is allowed by default.
        return json.optBoolean("fingerprintDisabled");
    }

    public boolean hasWebLogin() {
        return json.optBoolean("webLogin");
    }

    public boolean requiresPageRefresh(Context context) {
        return json.optBoolean("requiresPageRefresh");
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor) {
        if (brandedColor == BrandedColor.HEADER_COLOR) {
            // Color.parseColor throws IllegalArgumentException on a value it cannot parse. Without
            // the key, a fixed default color is used.
            return Color.parseColor(json.optString("headerColor", "#0B5CAD"));
        }
        // Every color other than HEADER_COLOR reads backgroundColor.
        return Color.parseColor(json.optString("backgroundColor", "#FFFFFF"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text is written, and createFromParcel reparses it.
        dest.writeString(json.toString());
    }

    public static final Creator<WebServer> CREATOR = new Creator<WebServer>() {
        @Override
        public WebServer createFromParcel(Parcel source) {
            try {
                return new WebServer(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public WebServer[] newArray(int size) {
            return new WebServer[size];
        }
    };
}
