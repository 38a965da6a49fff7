package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.FormActivity;

public class PasswordChangeActivity extends FormActivity {
    public enum ChangeType {
        PasswordReset
    }

    public static Intent makeIntent(Context context, ChangeType changeType) {
        return new Intent(context, PasswordChangeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(getString(R.string.wp_password_change_message), R.string.wp_password_current, R.string.wp_password_new, R.string.wp_generic_ok);
    }

    @Override
    protected void submit() {
        AccountSettingsService.call("changepassword", result -> answer(result != null, null),
                "password", firstField.getText().toString(), "newPassword", secondField.getText().toString());
    }
}
