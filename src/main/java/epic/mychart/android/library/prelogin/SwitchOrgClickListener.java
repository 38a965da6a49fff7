/*
 * Handles the switch-organization button. The first click ever shows the onboarding and records
 * that it was shown; later clicks go straight to provider selection.
 */
package epic.mychart.android.library.prelogin;

import android.view.View;

import epic.mychart.android.library.utilities.PreferenceUtil;

public class SwitchOrgClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    public SwitchOrgClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (PreferenceUtil.getBoolean("SwitchOrgOnboardingShown", false)) {
            activity.showProviderSelection();
            return;
        }
        // The flag is written before the onboarding is shown, so any later click skips it.
        PreferenceUtil.putBoolean("SwitchOrgOnboardingShown", true);
        activity.showSwitchOrgOnboarding();
    }
}
