/*
 * Shows the signed-in home screen: a line naming the user, the organization and the currently
 * selected person, plus an account-settings button. The selected person id comes from the
 * MyChartRef component API for the user's account and is matched against the persons in the user
 * context.
 */
package epic.mychart.android.library.springboard;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.epic.patientengagement.core.component.ComponentAPIKey;
import com.epic.patientengagement.core.component.ComponentAPIProvider;
import com.epic.patientengagement.core.component.IMyChartRefComponentAPI;
import com.epic.patientengagement.core.mychartweb.WebSessionManager;
import com.epic.patientengagement.core.session.ContextProvider;
import com.epic.patientengagement.core.session.IPEPerson;
import com.epic.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ContextHelper;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_main);
        // The home screen opens to the person chosen in account settings, by default the account's own.
        UserContext userContext = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
        IMyChartRefComponentAPI refAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        String personName = "";
        // Without a user context, the person name stays empty.
        if (userContext != null) {
            String personId = refAPI.getSelectedPersonId(userContext.getUser().getAccountId());
            for (IPEPerson person : userContext.getPersons()) {
                // If no person matches, the name stays empty; if several match, the last one wins.
                if (person.getIdentifier().equals(personId)) {
                    personName = person.getName();
                }
            }
        }
        ((TextView)findViewById(R.id.wp_main_signed_in)).setText(getString(R.string.wp_main_signed_in, ContextHelper.getUsername(), ContextHelper.getOrganizationName(), personName));
        Button accountSettings = findViewById(R.id.wp_main_account_settings);
        accountSettings.setText(SpringboardItem.ACCOUNT_SETTINGS.getName(this));
        // The intent is built at click time from the current patient context. getComponentIntent
        // returns null when that context is null.
        accountSettings.setOnClickListener(view -> startActivity(SpringboardItem.ACCOUNT_SETTINGS.getComponentIntent(this, WebSessionManager.getPatientContext())));
    }
}
