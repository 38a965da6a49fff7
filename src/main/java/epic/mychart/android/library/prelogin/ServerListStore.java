/*
 * Persists the saved organizations as a single preference string of org ids joined by a caret.
 * Readers split it back with ServerListUtil.split on the same character.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.PreferenceUtil;

public class ServerListStore {
    public static String loadSavedOrgList(Context context) {
        return PreferenceUtil.getString("SavedOrgList", "");
    }

    public static void saveServers(List<WebServer> servers) {
        List<String> orgIds = new ArrayList<>();
        for (WebServer server : servers) {
            orgIds.add(server.getOrgId());
        }
        // Only the ids are stored, in list order. The full entries come back from the directory.
        PreferenceUtil.putString("SavedOrgList", TextUtils.join("^", orgIds));
    }
}
