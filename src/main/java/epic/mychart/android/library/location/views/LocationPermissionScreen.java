/*
 * Location sharing prompt built on FormActivity. It shows a message and a turn-on button with both
 * fields hidden, and tapping the button returns RESULT_OK at once. LocationOnboardingScreen
 * overrides submit to request the permission first.
 */
package epic.mychart.android.library.location.views;

import android.content.Intent;
import android.os.Bundle;

import com.epic.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.FormActivity;
import epic.mychart.android.library.general.MyChartApplication;

public class LocationPermissionScreen extends FormActivity {
    public static Intent makeIntent(UserContext userContext) {
        return new Intent(MyChartApplication.getContext(), LocationPermissionScreen.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(getString(R.string.wp_location_message), 0, 0, R.string.wp_turn_on);
    }

    @Override
    protected void submit() {
        answer(true, null);
    }
}
