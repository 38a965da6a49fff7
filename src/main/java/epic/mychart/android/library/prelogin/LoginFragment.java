/*
 * Dialog for quick sign-in with a stored secondary login, either by fingerprint or by a numeric
 * passcode. The server and method travel as fragment arguments so they survive recreation. A
 * matching fingerprint or passcode makes the fragment ask LoginActivity to log in with the saved
 * username and password for that org, passing itself as the handler. The failure callbacks then
 * reject the saved password. Dismissing the dialog cancels any fingerprint scan in progress.
 */
package epic.mychart.android.library.prelogin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.utilities.CredentialStore;
import epic.mychart.android.library.utilities.SecurityPreferences;

public class LoginFragment extends DialogFragment implements SecondaryLoginHandler {
    private static final String ARG_SERVER = "LoginFragment#server";
    private static final String ARG_METHOD = "LoginFragment#method";

    /**
     * Created once per fragment instance and shared by the fingerprint request and onDismiss, so
     * cancelling it in onDismiss stops the scan started in onCreateDialog.
     */
    private final CancellationSignal cancellationSignal = new CancellationSignal();

    public static LoginFragment newInstance(WebServer server, LoginActivity.SecondaryLoginMethod method) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SERVER, server);
        args.putSerializable(ARG_METHOD, method);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be hosted by LoginActivity; any other host throws ClassCastException
        // here.
        LoginActivity activity = (LoginActivity)requireActivity();
        WebServer server = requireArguments().getParcelable(ARG_SERVER);
        LoginActivity.SecondaryLoginMethod method = (LoginActivity.SecondaryLoginMethod)requireArguments().getSerializable(ARG_METHOD);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(server.getName())
                .setNegativeButton(R.string.wp_generic_button_title_cancel, null);
        if (method == LoginActivity.SecondaryLoginMethod.FINGERPRINT) {
            // The scan starts as soon as the dialog is built and runs until it succeeds or
            // onDismiss cancels it. Only success is handled, so errors and unrecognised fingers
            // leave the dialog showing.
            activity.getSystemService(FingerprintManager.class).authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    login(activity, server, method);
                }
            }, null);
            return builder.setMessage(R.string.wp_login_fingerprint_prompt).create();
        }
        EditText passcodeInput = new EditText(activity);
        passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return builder.setMessage(R.string.wp_login_passcode_prompt).setView(passcodeInput).setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> {
            // The entry is compared as a string with the passcode stored for this org, and a wrong
            // entry shows a message. The dialog closes either way, because this is a standard
            // positive button.
            if (passcodeInput.getText().toString().equals(SecurityPreferences.getPasscode(server.getOrgId()))) {
                login(activity, server, method);
            } else {
                MessageDialogUtil.showMessage(activity, getString(R.string.wp_login_passcode_wrong));
            }
        }).create();
    }

    private void login(LoginActivity activity, WebServer server, LoginActivity.SecondaryLoginMethod method) {
        String orgId = server.getOrgId();
        activity.attemptSecondaryLogin(server, SecurityPreferences.getSecondaryLoginUsername(orgId), method, CredentialStore.getSavedPassword(orgId), this, new SecondaryLoginRequest(orgId));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancellationSignal.cancel();
    }

    @Override
    public void onSecondaryLoginFailed(SecondaryLoginRequest request, WebServer server) {
        // Rejects the saved password for this org. The two failure callbacks differ only in where
        // they take the org id from.
        CredentialStore.rejectSavedPassword(server.getOrgId());
    }

    @Override
    public void onCredentialExpired(SecondaryLoginRequest request, SecondaryCredentialType type) {
        CredentialStore.rejectSavedPassword(request.orgId);
    }
}
