/*
 * Drives the account settings screen end to end under Robolectric. Each test logs in through the
 * login screen, opens settings from the home screen, and then toggles or opens features. For
 * screens that settings starts for a result, the helpers build them by hand, act on them and feed
 * their results back. Controls are located by a text string, so changed labels break these tests.
 * The flows covered are fingerprint and passcode sign-in, notifications and device removal,
 * location sharing, notification preferences with verification, two-step setup, password change
 * and switching the shown patient.
 */
package epic.mychart.android.library.accountsettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.function.Consumer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.components.VerificationActivity;
import epic.mychart.android.library.general.SessionCleaner;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.LoginTestSupport;
import epic.mychart.android.library.springboard.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest extends LoginTestSupport {
    /**
     * Logs in to one chosen org and returns the settings screen. The home screen is built from the
     * intent the login screen started, and settings from the intent the home screen's button
     * started.
     */
    private AccountSettingsActivity open(String username, String password) throws Exception {
        chooseOrgs("NWH");
        LoginActivity login = launch(launcherIntent()).get();
        logIn(page(login, "Northwind Health"), username, password);
        waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.wp_main_account_settings).performClick();
        return settings(shadowOf(main).getNextStartedActivity());
    }

    private static AccountSettingsActivity settings(Intent intent) {
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class, intent).setup().get();
        // Settings counts as loaded once the devices frame is visible and a Manage control exists;
        // tap uses the same Manage check.
        waitFor(() -> activity.findViewById(R.id.wp_devices_frame).getVisibility() == View.VISIBLE && control(activity, "Manage") != null);
        return activity;
    }

    private static View control(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static void tap(AccountSettingsActivity activity, String text) {
        control(activity, text).performClick();
        shadowOf(getMainLooper()).idle();
        // A tap is complete when the page shows Manage, the loading container is shown, or a
        // dialog exists.
        waitFor(() -> control(activity, "Manage") != null || activity.findViewById(R.id.Loading_Container).isShown() || ShadowDialog.getLatestDialog() != null);
    }

    /**
     * Takes the screen the caller started for a result, runs the action on it and waits for it to
     * finish. It then delivers that screen's result code and data back to the caller and drains
     * the looper so the caller's result handling runs.
     */
    private static <T extends Activity> void answer(Activity caller, Class<T> screen, Consumer<T> action) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        action.accept(activity);
        waitFor(activity::isFinishing);
        shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The forms share one layout with two text fields and a submit button; tests pass an empty
     * string where a form needs only one value.
     */
    private static void fill(Activity form, String first, String second) {
        ((EditText) form.findViewById(R.id.wp_form_first)).setText(first);
        ((EditText) form.findViewById(R.id.wp_form_second)).setText(second);
        form.findViewById(R.id.wp_form_submit).performClick();
    }

    private static boolean checked(AccountSettingsActivity activity, String text) {
        View control = control(activity, text);
        // Returns false when no control has that text, so a missing switch reads as off; a match
        // is cast to CompoundButton.
        return control != null && ((CompoundButton) control).isChecked();
    }

    @Test
    public void fingerprintTurnedOnLogsInAndTurnsOff() throws Exception {
        // The fingerprint shadow reports hardware with one enrolled fingerprint, so the device
        // looks fingerprint-capable.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        AccountSettingsActivity activity = open("alice", "apple1");
        // Before anything is enabled, the page must not be loading and the switch must be off.
        assertFalse(activity.findViewById(R.id.Loading_Container).isShown() || checked(activity, "Fingerprint login"));
        tap(activity, "Fingerprint login");
        // Enabling needs a confirmation and then a password check with the account's real
        // password.
        press("Log in to this account", DialogInterface.BUTTON_POSITIVE);
        answer(activity, VerifyPasswordActivity.class, form -> fill(form, "apple1", ""));
        waitFor(() -> checked(activity, "Fingerprint login"));

        // With the session cleared, the login page's secondary button plus a successful scan from
        // the shadow must finish the login screen.
        SessionCleaner.clearSession();
        LoginActivity login = launch(launcherIntent()).get();
        page(login, "Northwind Health").findViewById(R.id.wp_login_secondary_button).performClick();
        shadowOf(getMainLooper()).idle();
        fingerprints.authenticationSucceeds();
        waitFor(login::isFinishing);

        // Settings is opened straight from an intent in the new session, and turning fingerprint
        // off goes through a confirmation.
        AccountSettingsActivity again = settings(AccountSettingsActivity.createIntent(login));
        tap(again, "Fingerprint login");
        press("Turn off fingerprint", DialogInterface.BUTTON_POSITIVE);
        assertFalse(checked(again, "Fingerprint login"));
    }

    @Test
    public void passcodeSetStraightAwayLogsInAndIsKeptFromOtherAccounts() throws Exception {
        open("alice", "apple1");
        // The immediate-passcode intent opens settings and at once asks for the password, then for
        // a passcode entered twice.
        AccountSettingsActivity activity = settings(AccountSettingsActivity.createPasscodeImmediateIntent(RuntimeEnvironment.getApplication()));
        answer(activity, VerifyPasswordActivity.class, form -> fill(form, "apple1", ""));
        answer(activity, PasscodeSettingActivity.class, form -> fill(form, "1234", "1234"));
        waitFor(() -> checked(activity, "Passcode login"));
        // The passcode is changed, so only the new value can sign in below.
        tap(activity, "Change Passcode");
        answer(activity, PasscodeSettingActivity.class, form -> fill(form, "5678", "5678"));

        SessionCleaner.clearSession();
        LoginActivity login = launch(launcherIntent()).get();
        // The passcode dialog's field is filled with the changed code and then confirmed.
        page(login, "Northwind Health").findViewById(R.id.wp_login_secondary_button).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) find(dialog("Enter your passcode").getWindow().getDecorView(), view -> view instanceof EditText)).setText("5678");
        press("Enter your passcode", DialogInterface.BUTTON_POSITIVE);
        waitFor(login::isFinishing);

        // A second account at the same org must not use the passcode login stored by the first;
        // the test expects a dialog saying it belongs to another account.
        SessionCleaner.clearSession();
        AccountSettingsActivity erin = open("erin", "elder5");
        tap(erin, "Passcode login");
        dialog("Passcode and fingerprint login here belong to another Northwind Health account.");
    }

    @Test
    public void notificationsRegisterThisDeviceWhichCanBeRemoved() throws Exception {
        AccountSettingsActivity activity = open("alice", "apple1");
        assertFalse(checked(activity, "Notifications"));
        // Two quick taps: the second must show the in-progress message rather than send a second
        // request.
        control(activity, "Notifications").performClick();
        control(activity, "Notifications").performClick();
        dialog("That request is still in progress.").dismiss();
        waitFor(() -> checked(activity, "Notifications"));
        // Turning notifications off and on again registers this device again. Under Robolectric
        // the device model, and so the device's name, reads robolectric.
        tap(activity, "Notifications");
        waitFor(() -> control(activity, "Manage") != null && !checked(activity, "Notifications"));
        tap(activity, "Notifications");
        waitFor(() -> checked(activity, "Notifications"));
        // Removing this device must remove its entry and also turn the notifications switch off.
        tap(activity, "Remove robolectric");
        press("Remove robolectric from your account?", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> control(activity, "Remove robolectric") == null && !checked(activity, "Notifications"));

        tap(activity, "Notifications");
        waitFor(() -> checked(activity, "Notifications"));
        // Remove All Devices must also remove this device's entry.
        tap(activity, "Remove All Devices");
        press("Remove every device", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> control(activity, "Remove robolectric") == null);

        // With system notifications disabled, turning notifications on instead offers to open the
        // app's notification settings.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        tap(activity, "Notifications");
        press("Notifications are off for Patient Portal", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationSharingTurnsOnAfterPermissionAndOff() throws Exception {
        AccountSettingsActivity activity = open("alice", "apple1");
        // Location sharing opens a component host, which in turn opens an onboarding screen; the
        // nested answer calls handle both levels.
        tap(activity, "Share location");
        answer(activity, ComponentActivity.class, host -> answer(host, epic.mychart.android.library.location.views.LocationOnboardingScreen.class, screen -> {
            screen.findViewById(R.id.wp_form_submit).performClick();
            // The permission is granted in the shadow application as well as reported in the
            // callback, so a later permission check also passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            screen.onRequestPermissionsResult(0, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        }));
        assertTrue(checked(activity, "Share location"));
        // Turning sharing off shows no prompt; the switch clears straight after the tap.
        tap(activity, "Share location");
        assertFalse(checked(activity, "Share location"));
    }

    @Test
    public void preferencesChangeVerifiesTheNewAddressAndReloads() throws Exception {
        AccountSettingsActivity activity = open("alice", "apple1");
        tap(activity, "Notification Preferences");
        // Saving new contact details starts a verification screen, not a screen for a result.
        answer(activity, NotificationPreferencesActivity.class, form -> fill(form, "alice@new.example.org", "555-0100"));
        Intent verification = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), verification.getComponent().getClassName());
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, verification).setup().get();
        // The code the test server sent is read back and entered to complete verification.
        waitFor(() -> !server.getSentCode("alice").isEmpty());
        fill(screen, server.getSentCode("alice"), "");
        waitFor(() -> screen.isFinishing() && control(activity, "Manage") != null);
        tap(activity, "Notification Preferences");
        // Reopening preferences must pass the new address in the emailAddress extra, which shows
        // that settings reloaded its data.
        assertEquals("alice@new.example.org", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("emailAddress"));
    }

    @Test
    public void twoStepSetupAndAccountVerificationRunAsComponents() throws Exception {
        AccountSettingsActivity activity = open("alice", "apple1");
        tap(activity, "Two-step");
        // Two-step setup runs inside a component host, and submitting its empty form must turn the
        // switch on.
        answer(activity, ComponentActivity.class, host -> answer(host, epic.mychart.android.library.components.TwoFactorSetupActivity.class, screen -> fill(screen, "", "")));
        waitFor(() -> checked(activity, "Two-step"));
        tap(activity, "Verify Account");
        // Verify Account starts the host without asking for a result, and the host itself starts
        // verification.
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(VerificationActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // With the session cleared, the host finishes on its own with no input, and settings then
        // sends the user to login.
        SessionCleaner.clearSession();
        tap(activity, "Two-step");
        answer(activity, ComponentActivity.class, screen -> { });
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeAndTheOrgsPagesOpen() throws Exception {
        AccountSettingsActivity activity = open("alice", "apple1");
        tap(activity, "Change Password");
        // A wrong current password shows an error dialog; the retry with the right password lets
        // the form finish.
        answer(activity, PasswordChangeActivity.class, form -> {
            fill(form, "wrong", "pear7");
            dialog("The request could not be completed.").dismiss();
            fill(form, "apple1", "pear7");
        });
        tap(activity, "Personalize");
        // Personalize opens a web view whose URL holds the org id and a session token.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("WebViewActivity#url").contains("/org/NWH/personalize?token="));
        tap(activity, "Family Access");
        assertEquals(epic.mychart.android.library.familyaccess.WebFamilyAccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, "Manage Accounts");
        assertEquals(epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The patient switches allow only one choice: selecting another person unchecks the first,
        // and a freshly built home screen names the newly shown patient.
        assertTrue(checked(activity, "Open to Alice Smith"));
        tap(activity, "Open to Kim Smith");
        waitFor(() -> checked(activity, "Open to Kim Smith") && !checked(activity, "Open to Alice Smith"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((TextView) main.findViewById(R.id.wp_main_signed_in)).getText().toString().endsWith("Showing Kim Smith."));
    }
}
