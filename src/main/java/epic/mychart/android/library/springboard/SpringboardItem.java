/*
 * Lists the springboard features with their string resources, builds the intent that opens each
 * one and decides whether a feature is enabled. The three verification items share one activity
 * and are told apart by the item's display name, which is passed to that activity.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;

import com.epic.patientengagement.core.session.ContextProvider;
import com.epic.patientengagement.core.session.PatientContext;
import com.epic.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.components.VerificationActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.utilities.ContextHelper;

public enum SpringboardItem {
    ACCOUNT_SETTINGS(R.string.wp_springboard_account_settings),
    FAMILY_ACCESS(R.string.wp_springboard_family_access),
    CONTACT_VERIFICATION(R.string.wp_springboard_contact_verification),
    EMAIL_VERIFICATION(R.string.wp_springboard_email_verification),
    MOBILE_VERIFICATION(R.string.wp_springboard_mobile_verification);

    private final int nameId;

    SpringboardItem(int nameId) {
        this.nameId = nameId;
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }

    public Intent getComponentIntent(Context context, PatientContext patientContext) {
        // Every item returns null when there is no patient context, before any intent is built.
        if (patientContext == null) {
            return null;
        }
        switch (this) {
            case ACCOUNT_SETTINGS:
                return AccountSettingsActivity.createIntent(context);
            case FAMILY_ACCESS:
                return WebFamilyAccessActivity.makeIntent(context);
            default:
                // CONTACT_VERIFICATION, EMAIL_VERIFICATION and MOBILE_VERIFICATION all land here.
                return VerificationActivity.makeIntent(context, getName(context));
        }
    }

    public boolean isFeatureEnabled() {
        UserContext userContext = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
        // Only FAMILY_ACCESS is gated: it needs a user context with more than one person, so two
        // persons enable it and one does not. Every other item is always enabled.
        return this != FAMILY_ACCESS || (userContext != null && userContext.getPersons().size() > 1);
    }
}
