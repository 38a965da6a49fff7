package epic.mychart.android.library.prelogin;

import android.view.View;

import epic.mychart.android.library.utilities.PreferenceUtil;

/**
 * The switch organizations button: its first tap explains it, later taps open the org selection.
 */
public class SwitchOrgClickListener implements View.OnClickListener
{
    private final LoginActivity activity;

    public SwitchOrgClickListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (PreferenceUtil.getBoolean("SwitchOrgOnboardingShown", false))
        {
            activity.showProviderSelection();
            return;
        }
        PreferenceUtil.putBoolean("SwitchOrgOnboardingShown", true);
        activity.showSwitchOrgOnboarding();
    }
}
