/*
 * Offers a picker dialog of directory orgs that match an id, either exactly or as that id followed
 * by a hyphen, and that are not already saved. The chosen org is appended to the activity's
 * servers, persisted and selected.
 */
package epic.mychart.android.library.prelogin;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ServerListUtil;

public class OrgPickerCallback implements PreloginUtil.OrgsListener {
    private final LoginActivity activity;
    private final String orgId;

    public OrgPickerCallback(LoginActivity activity, String orgId) {
        this.activity = activity;
        this.orgId = orgId;
    }

    @Override
    public void onOrgsLoaded(List<WebServer> orgs) {
        List<WebServer> matches = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> savedOrgIds = ServerListUtil.split(ServerListStore.loadSavedOrgList(activity), '^');
        for (WebServer org : orgs) {
            // For id ABC, both ABC and ABC-2 match but ABCD does not. Orgs already in the saved
            // caret-separated list are excluded.
            if ((org.getOrgId().equals(orgId) || org.getOrgId().startsWith(orgId + "-")) && !savedOrgIds.contains(org.getOrgId())) {
                matches.add(org);
                names.add(org.getName());
            }
        }
        // With no matches, nothing is shown and the user gets no message.
        if (matches.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.wp_org_picker_title).setItems(names.toArray(new String[0]), (dialog, which) -> {
            activity.servers.add(matches.get(which));
            ServerListStore.saveServers(activity.servers);
            // The new org was appended last, so its index is the list size minus one.
            LoginActivity.selectedOrgIndex = activity.servers.size() - 1;
            activity.selectOrgPage(LoginActivity.selectedOrgIndex);
        }).show();
    }
}
