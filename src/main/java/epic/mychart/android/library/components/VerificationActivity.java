package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsService;
import epic.mychart.android.library.customactivities.FormActivity;

public class VerificationActivity extends FormActivity {
    private static final String EXTRA_TITLE = "VerificationActivity#title";

    public static Intent makeIntent(Context context, String title) {
        return new Intent(context, VerificationActivity.class).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setUpForm(getString(R.string.wp_verification_message), R.string.wp_verification_code, 0, R.string.wp_generic_ok);
        if (savedInstanceState == null) {
            AccountSettingsService.call("sendcode", result -> { });
        }
    }

    @Override
    protected void submit() {
        AccountSettingsService.call("verifycontact", result -> {
            if (result != null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("epic.mychart.android.library.accountsettings.AccountSettingsActivity#contactPreferencesUpdated"));
            }
            answer(result != null, null);
        }, "code", firstField.getText().toString());
    }
}
