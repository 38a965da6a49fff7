package epic.mychart.android.library.springboard;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.epic.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ContextHelper;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_main);
        ((TextView)findViewById(R.id.wp_main_signed_in)).setText(getString(R.string.wp_main_signed_in, ContextHelper.getUsername(), ContextHelper.getOrganizationName()));
        Button accountSettings = findViewById(R.id.wp_main_account_settings);
        accountSettings.setText(SpringboardItem.ACCOUNT_SETTINGS.getName(this));
        accountSettings.setOnClickListener(view -> startActivity(SpringboardItem.ACCOUNT_SETTINGS.getComponentIntent(this, WebSessionManager.getPatientContext())));
    }
}
