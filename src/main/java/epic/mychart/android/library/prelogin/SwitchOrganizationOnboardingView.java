/*
 * Shows the switch-organizations onboarding overlay by hiding the given button and animating the
 * overlay in. A tap on the overlay hides it, re-enables the org page and refreshes the menu again.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.epic.patientengagement.core.utilities.AnimationUtil;

import epic.mychart.android.library.R;

public class SwitchOrganizationOnboardingView {
    public static void show(Context context, LoginActivity activity, Button button, ActionBar actionBar) {
        View onboardingView = activity.findViewById(R.id.Switch_Organizations_Onboarding);
        button.setVisibility(View.GONE);
        AnimationUtil.animateIn(context, onboardingView, -1L);
        // The menu is refreshed both when the overlay appears and when it is dismissed.
        activity.refreshMenu();
        onboardingView.setOnClickListener(view -> {
            onboardingView.setVisibility(View.GONE);
            activity.setOrgPageEnabled(true);
            activity.refreshMenu();
        });
    }
}
