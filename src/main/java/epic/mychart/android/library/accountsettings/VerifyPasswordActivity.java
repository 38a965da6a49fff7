package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.FormActivity;

public class VerifyPasswordActivity extends FormActivity {
    private static final String EXTRA_TITLE = "VerifyPasswordActivity#title";

    public static Intent makeIntent(Context context, String title) {
        return new Intent(context, VerifyPasswordActivity.class).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setUpForm(getString(R.string.wp_verify_password_message), R.string.wp_login_password_label, 0, R.string.wp_generic_ok);
    }

    @Override
    protected void submit() {
        String password = firstField.getText().toString();
        AccountSettingsService.verifyPassword(password, result -> answer(result != null, AccountSettingsActivity.createPasswordResultIntent(password)));
    }
}
