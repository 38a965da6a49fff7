/*
 * Base for single-screen forms. A subclass calls setUpForm from onCreate to inflate the shared
 * form layout, show a message, set up to two text fields and label the submit button. A click on
 * that button calls the subclass's submit. The subclass reports the outcome through answer: on
 * failure the screen stays open with an error dialog, and on success it returns RESULT_OK with the
 * given data and finishes.
 */
package epic.mychart.android.library.customactivities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;

public abstract class FormActivity extends AppCompatActivity {
    /**
     * Both fields are filled by setUpForm and stay null until it runs, so a subclass must call
     * setUpForm before it touches either field.
     */
    protected EditText firstField;
    protected EditText secondField;

    protected void setUpForm(String message, int firstHintId, int secondHintId, int submitTextId) {
        setContentView(R.layout.wp_form);
        ((TextView)findViewById(R.id.wp_form_message)).setText(message);
        firstField = findViewById(R.id.wp_form_first);
        secondField = findViewById(R.id.wp_form_second);
        showField(firstField, firstHintId);
        showField(secondField, secondHintId);
        Button submit = findViewById(R.id.wp_form_submit);
        submit.setText(submitTextId);
        submit.setOnClickListener(view -> submit());
    }

    private static void showField(EditText field, int hintId) {
        // A hint id of 0 means no field: GONE removes it from the layout instead of leaving a
        // blank gap.
        if (hintId == 0) {
            field.setVisibility(View.GONE);
        } else {
            field.setHint(hintId);
        }
    }

    protected abstract void submit();

    protected void answer(boolean accepted, Intent data) {
        if (!accepted) {
            MessageDialogUtil.showMessage(this, getString(R.string.wp_request_failed));
            return;
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
