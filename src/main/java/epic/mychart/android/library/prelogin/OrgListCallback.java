/*
 * Rebuilds the activity's server list from a loaded directory, keeping only the given org ids in
 * the order of that id list. It then sets the index of the stored preferred org and asks the
 * activity to refresh.
 */
package epic.mychart.android.library.prelogin;

import java.util.List;

import epic.mychart.android.library.utilities.PreferenceUtil;

public class OrgListCallback implements PreloginUtil.OrgsListener {
    private final LoginActivity activity;
    private final List<String> orgIds;

    public OrgListCallback(LoginActivity activity, List<String> orgIds) {
        this.activity = activity;
        this.orgIds = orgIds;
    }

    @Override
    public void onOrgsLoaded(List<WebServer> orgs) {
        activity.servers.clear();
        // The outer loop runs over the ids, which preserves their order. Ids missing from the
        // directory are dropped, and each directory entry that matches an id is added.
        for (String orgId : orgIds) {
            for (WebServer org : orgs) {
                if (org.getOrgId().equals(orgId)) {
                    activity.servers.add(org);
                }
            }
        }
        String preferredOrgId = PreferenceUtil.getString("PrefOrgId", "");
        // If the preferred id is not found, selectedOrgIndex keeps its previous value.
        for (int i = 0; i < activity.servers.size(); i++) {
            if (activity.servers.get(i).getOrgId().equals(preferredOrgId)) {
                LoginActivity.selectedOrgIndex = i;
            }
        }
        activity.refreshServers();
    }
}
