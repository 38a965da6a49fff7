package epic.mychart.android.library.accountsettings;

import org.json.JSONObject;

public class GetPatientPreferencesResponse {
    private final JSONObject json;

    public GetPatientPreferencesResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getPreferences() {
        return json.optJSONObject("preferences");
    }

    public JSONObject getContactInfo() {
        return json.optJSONObject("contact");
    }
}
