package epic.mychart.android.library.components;

import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsService;
import epic.mychart.android.library.customactivities.FormActivity;

public class TwoFactorSetupActivity extends FormActivity {
    static final String EXTRA_ENABLED = "TwoFactorSetupActivity#enabled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean enabled = getIntent().getBooleanExtra(EXTRA_ENABLED, false);
        setUpForm(getString(enabled ? R.string.wp_two_factor_on : R.string.wp_two_factor_off), 0, 0, enabled ? R.string.wp_turn_off : R.string.wp_turn_on);
    }

    @Override
    protected void submit() {
        AccountSettingsService.call("savetwofactor", result -> answer(result != null, null),
                "enabled", String.valueOf(!getIntent().getBooleanExtra(EXTRA_ENABLED, false)));
    }
}
