/*
 * License agreement screen. Accepting stores a boolean preference and finishes with RESULT_OK.
 * Declining finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package epic.mychart.android.library.prelogin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.PreferenceUtil;

public class EulaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_eula);
        findViewById(R.id.wp_eula_accept).setOnClickListener(view -> {
            PreferenceUtil.putBoolean("Preference_EULAAccepted_01", true);
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.wp_eula_decline).setOnClickListener(view -> finish());
    }
}
