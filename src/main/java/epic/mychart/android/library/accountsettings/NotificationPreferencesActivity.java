package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import org.json.JSONObject;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.FormActivity;

public class NotificationPreferencesActivity extends FormActivity {
    public static Intent makeIntent(Context context, JSONObject preferences, JSONObject contactInfo) {
        return new Intent(context, NotificationPreferencesActivity.class)
                .putExtra("email", preferences.optBoolean("email")).putExtra("text", preferences.optBoolean("text"))
                .putExtra("emailAddress", contactInfo.optString("email")).putExtra("mobileNumber", contactInfo.optString("mobile"));
    }

    private CheckBox emailBox;
    private CheckBox textBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(getString(R.string.wp_devices_notification_preferences), R.string.wp_notification_email_address, R.string.wp_notification_mobile_number, R.string.wp_generic_ok);
        firstField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        firstField.setText(getIntent().getStringExtra("emailAddress"));
        secondField.setInputType(InputType.TYPE_CLASS_PHONE);
        secondField.setText(getIntent().getStringExtra("mobileNumber"));
        emailBox = findViewById(R.id.wp_form_first_check);
        textBox = findViewById(R.id.wp_form_second_check);
        emailBox.setVisibility(View.VISIBLE);
        textBox.setVisibility(View.VISIBLE);
        emailBox.setChecked(getIntent().getBooleanExtra("email", false));
        textBox.setChecked(getIntent().getBooleanExtra("text", false));
    }

    @Override
    protected void submit() {
        AccountSettingsService.call("savepreferences", result -> answer(result != null,
                result == null ? null : new Intent().putExtra("launch_" + result.optString("verify") + "_verification", true)),
                "email", String.valueOf(emailBox.isChecked()), "text", String.valueOf(textBox.isChecked()),
                "emailAddress", firstField.getText().toString(), "mobileNumber", secondField.getText().toString());
    }
}
