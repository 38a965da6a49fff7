package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.epic.patientengagement.core.mychartweb.WebSessionManager;

/**
 * Hosts a component's screen and hands its result back. Without a session the component can't run, which it
 * answers with 10001.
 */
public class ComponentActivity extends AppCompatActivity {
    private static final String EXTRA_COMPONENT = "ComponentActivity#component";

    public static Intent makeIntent(Context context, Intent componentIntent, boolean showTitle, boolean allowRotation) {
        return new Intent(context, ComponentActivity.class).putExtra(EXTRA_COMPONENT, componentIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (WebSessionManager.getPatientContext() == null) {
            setResult(10001);
            finish();
            return;
        }
        startActivityForResult(getIntent().getParcelableExtra(EXTRA_COMPONENT), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
