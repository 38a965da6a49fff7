/*
 * Screen for choosing a numeric passcode, entered twice. Once the entries pass the check, UPDATE
 * mode simply stores the passcode for the current organization. NEW mode first asks the account
 * service to save a secondary login for this device, using the password passed in the intent. Only
 * when a secret comes back does it store that secret together with the passcode. The outcome goes
 * through answer: failure shows an error dialog, and success finishes with RESULT_OK.
 */
package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsService;
import epic.mychart.android.library.customactivities.FormActivity;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.SecurityPreferences;

public class PasscodeSettingActivity extends FormActivity {
    public enum Mode {
        NEW,
        UPDATE
    }

    private static final String EXTRA_MODE = "PasscodeSettingActivity#mode";
    private static final String EXTRA_PASSWORD = "PasscodeSettingActivity#password";

    public static Intent makeIntent(Context context, Mode mode, String password) {
        return new Intent(context, PasscodeSettingActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_PASSWORD, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(getString(R.string.wp_passcode_setting_message), R.string.wp_passcode_hint, R.string.wp_passcode_confirm_hint, R.string.wp_generic_ok);
        firstField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        secondField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    protected void submit() {
        String passcode = firstField.getText().toString();
        // Rejects passcodes shorter than four digits as well as unequal entries, both with the
        // same mismatch message. For example, 123 typed twice fails on length.
        if (passcode.length() < 4 || !passcode.equals(secondField.getText().toString())) {
            MessageDialogUtil.showMessage(this, getString(R.string.wp_passcode_mismatch));
            return;
        }
        String orgId = ContextHelper.getCurrentOrganization();
        // Any value other than UPDATE, including a missing extra, takes the NEW path below.
        if (getIntent().getSerializableExtra(EXTRA_MODE) == Mode.UPDATE) {
            SecurityPreferences.setPasscode(orgId, passcode);
            answer(true, null);
            return;
        }
        // orgId and passcode are captured before the asynchronous call, so the values stored in
        // the callback are the ones from the submit that started it.
        AccountSettingsService.saveSecondaryLogin(ContextHelper.getUsername(), getIntent().getStringExtra(EXTRA_PASSWORD), SecurityPreferences.getThisDevice(), secret -> {
            // A null secret means the service call failed. Nothing is stored, and answer(false)
            // shows the failure dialog while the form stays open for another try.
            if (secret != null) {
                SecurityPreferences.saveSecondaryLogin(orgId, ContextHelper.getUsername(), secret);
                SecurityPreferences.setPasscode(orgId, passcode);
            }
            answer(secret != null, null);
        });
    }
}
