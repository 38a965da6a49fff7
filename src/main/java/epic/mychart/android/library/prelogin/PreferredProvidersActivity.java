/*
 * Lets the user choose organizations from the full directory in a multiple-choice list, with
 * already saved orgs pre-checked. On Done, the checked orgs are saved and returned to the caller
 * in a LoginActivity selection intent, and the activity closes. The orgs field is filled by the
 * directory callback and read by the Done handler; both match list rows to orgs by index.
 */
package epic.mychart.android.library.prelogin;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.utilities.ServerListUtil;

public class PreferredProvidersActivity extends AppCompatActivity {
    private final List<WebServer> orgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_preferred_providers);
        ListView list = findViewById(R.id.wp_providers_list);
        // The callback may run immediately from the cache or later after a network fetch. A null
        // directory means the fetch failed.
        PreloginUtil.loadOrganizations(directory -> {
            if (directory == null) {
                MessageDialogUtil.showMessage(this, getString(R.string.wp_orgs_load_failed));
                return;
            }
            orgs.addAll(directory);
            List<String> names = new ArrayList<>();
            List<String> savedOrgIds = ServerListUtil.split(ServerListStore.loadSavedOrgList(this), '^');
            for (WebServer org : orgs) {
                names.add(org.getName());
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
            // Checks are set after setAdapter because the list has no rows before that.
            for (int i = 0; i < orgs.size(); i++) {
                list.setItemChecked(i, savedOrgIds.contains(orgs.get(i).getOrgId()));
            }
        });
        findViewById(R.id.wp_providers_done).setOnClickListener(view -> {
            ArrayList<WebServer> chosen = new ArrayList<>();
            // If Done is pressed before the orgs have loaded, orgs is empty and the choose-one
            // message is shown.
            for (int i = 0; i < orgs.size(); i++) {
                if (list.isItemChecked(i)) {
                    chosen.add(orgs.get(i));
                }
            }
            if (chosen.isEmpty()) {
                MessageDialogUtil.showMessage(this, getString(R.string.wp_providers_choose_one));
                return;
            }
            ServerListStore.saveServers(chosen);
            setResult(RESULT_OK, LoginActivity.createSelectionIntent(this, 0, chosen));
            finish();
        });
    }
}
