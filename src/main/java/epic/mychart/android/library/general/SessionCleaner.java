/*
 * Ends the signed-in session by nulling the helper's session fields, the shared user context and
 * the web patient context. These are the same three that LoginManager.openSession sets.
 */
package epic.mychart.android.library.general;

import com.epic.patientengagement.core.mychartweb.WebSessionManager;
import com.epic.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.utilities.ContextHelper;

public class SessionCleaner {
    public static void clearSession() {
        ContextHelper.setSession(null, null, null, null);
        ContextProvider.get().setContext(null, null);
        WebSessionManager.setPatientContext(null);
    }
}
