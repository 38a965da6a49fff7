/*
 * Loads the organization directory for prelogin screens. It prefers the JSON cached in
 * preferences; otherwise it posts to the directory URL and caches the response. Listeners receive
 * a parsed list of WebServer, or null when the fetch returned nothing. The class also resolves an
 * org id case-insensitively against the saved org list and can refetch the directory in the
 * background.
 */
package epic.mychart.android.library.prelogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.general.MyChartApplication;
import epic.mychart.android.library.utilities.HttpUtil;
import epic.mychart.android.library.utilities.PreferenceUtil;
import epic.mychart.android.library.utilities.ServerListUtil;

public class PreloginUtil {
    public interface OrgsListener {
        void onOrgsLoaded(List<WebServer> orgs);
    }

    public static void loadOrganizations(OrgsListener listener) {
        try {
            // A cached directory that parses as a JSON object is delivered synchronously and the
            // method returns. A parse failure falls through to a network fetch.
            listener.onOrgsLoaded(parseOrganizations(new JSONObject(PreferenceUtil.getString("OrgDirectory", ""))));
            return;
        } catch (JSONException e) {
            // Not loaded yet.
        }
        fetchOrganizations(listener);
    }

    private static void fetchOrganizations(OrgsListener listener) {
        // A DirectoryUrl preference, when set, overrides the URL from resources.
        String url = PreferenceUtil.getString("DirectoryUrl", MyChartApplication.getContext().getString(R.string.wp_directory_url));
        HttpUtil.post(url, response -> {
            // Only a non-null response replaces the cache, so a failed fetch keeps the old
            // directory.
            if (response != null) {
                PreferenceUtil.putString("OrgDirectory", response.toString());
            }
            listener.onOrgsLoaded(response == null ? null : parseOrganizations(response));
        });
    }

    private static List<WebServer> parseOrganizations(JSONObject directory) {
        List<WebServer> servers = new ArrayList<>();
        JSONArray orgs = directory.optJSONArray("orgs");
        // A missing orgs array yields an empty list rather than null, so callers can tell a
        // failure from an empty directory only by null.
        for (int i = 0; orgs != null && i < orgs.length(); i++) {
            servers.add(new WebServer(orgs.optJSONObject(i)));
        }
        return servers;
    }

    public static void showOrgPicker(LoginActivity activity, OrgsListener callback) {
        loadOrganizations(orgs -> {
            // A null list, the fetch-failure case, shows an error message instead of calling back.
            if (orgs == null) {
                MessageDialogUtil.showMessage(activity, activity.getString(R.string.wp_orgs_load_failed));
                return;
            }
            callback.onOrgsLoaded(orgs);
        });
    }

    public static String resolveOrgId(String orgId) {
        // Matching ignores case but returns the saved spelling: abc resolves to ABC if ABC is
        // saved. An id that is not saved gives null.
        for (String savedOrgId : ServerListUtil.split(ServerListStore.loadSavedOrgList(null), '^')) {
            if (savedOrgId.equalsIgnoreCase(orgId)) {
                return savedOrgId;
            }
        }
        return null;
    }

    /**
     * The cached directory stays until the new one arrives.
     */
    public static void refreshPreloginSettings() {
        // The empty listener discards the result; only the cache write in fetchOrganizations
        // matters here.
        fetchOrganizations(orgs -> { });
    }
}
