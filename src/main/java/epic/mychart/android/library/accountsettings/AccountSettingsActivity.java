/*
 * Account settings screen that loads its data through a headless data fragment and shows it in a
 * devices fragment. The data fragment's load callbacks (onPreferencesLoaded, onDeviceListChanged,
 * onTwoFactorInfoLoaded) each call showDevicesFragment, which swaps the loading view for a fresh
 * DevicesFragment once the data is ready. Actions from the devices fragment come back through the
 * listener methods here. Passcode and fingerprint changes first pass through a password check
 * started with startActivityForResult, and onActivityResult resumes them by request code. The
 * class keeps the two fragments, the username and two atomic flags that stop overlapping
 * notification and device refreshes; the broadcast receiver is registered in onStart and removed
 * in onStop.
 */
package epic.mychart.android.library.accountsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.epic.patientengagement.core.component.ComponentAPIKey;
import com.epic.patientengagement.core.component.ComponentAPIProvider;
import com.epic.patientengagement.core.component.IAuthenticationComponentAPI;
import com.epic.patientengagement.core.component.IMyChartRefComponentAPI;
import com.epic.patientengagement.core.mychartweb.WebSessionManager;
import com.epic.patientengagement.core.session.ContextProvider;
import com.epic.patientengagement.core.session.IPEPerson;
import com.epic.patientengagement.core.session.IPETheme;
import com.epic.patientengagement.core.session.PatientContext;
import com.epic.patientengagement.core.session.UserContext;
import com.epic.patientengagement.core.utilities.AlertUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.MessageDialogUtil;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.WebLinkUtil;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.LocationSharingHelper;
import epic.mychart.android.library.location.views.LocationOnboardingScreen;
import epic.mychart.android.library.location.views.LocationPermissionScreen;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.prelogin.PreloginUtil;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.LocationPreferences;
import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.SecurityPreferences;
import epic.mychart.android.library.utilities.ErrorDisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the listener for both the data fragment, which reports loaded data, and the devices
 * fragment, which reports user actions.
 */
public class AccountSettingsActivity extends TitledMyChartActivity implements AccountSettingsDataFragment.AccountSettingsDataListener, DevicesFragment.DevicesListener {
    /**
     * Intent extra that asks the screen to open the passcode flow as soon as the devices view is
     * first shown.
     */
    private static final String PASSCODE_IMMEDAITELY = ".device.AccountSettingsActivity#PASSCODE_IMMEDAITELY";
    /**
     * Result extra carrying the password that the verification screen returns; onActivityResult
     * reads it under this key.
     */
    private static final String PASSWORD = ".device.AccountSettingsActivity#PASSWORD";
    /**
     * Tag of the headless data fragment; setUp looks it up under this tag after the activity is
     * recreated.
     */
    private static final String ACCT_LOADING_FRAGMENT_TAG = ".device.AccountSettingsActivity#_loadingFragment";
    /**
     * Tag of the visible devices fragment, used to find and remove a restored copy in setUp.
     */
    private static final String ACCT_DISPLAY_FRAGMENT_TAG = ".device.AccountSettingsActivity#_displayFragment";

    /**
     * Used for PasscodeSettingActivity in NEW mode; a successful return reloads the security
     * settings in both fragments.
     */
    private static final int REQ_CODE_SET_PASSCODE = 1;
    /**
     * Used for PasscodeSettingActivity in UPDATE mode, as chosen in openPasscodeSetting.
     */
    private static final int REQ_CODE_CHANGE_SET_PASSCODE = 2;
    /**
     * Password-check request whose success goes on to submitPassword to save the fingerprint
     * secondary login.
     */
    private static final int REQ_CODE_SET_TOUCH_ID = 3;
    /**
     * Password-check request whose success opens the passcode screen under REQ_CODE_SET_PASSCODE.
     */
    private static final int REQ_CODE_NEW_SET_PASSCODE = 4;
    /**
     * Password-check request whose success opens the passcode screen under
     * REQ_CODE_CHANGE_SET_PASSCODE.
     */
    private static final int REQ_CODE_CHANGE_PASSCODE = 5;
    private static final int REQ_CODE_NOTIFICATION_PREFERENCES = 100;
    private static final int REQ_CODE_TWO_FACTOR_SETUP = 101;
    private static final int REQ_CODE_LOCATION_SERVICE = 102;
    /**
     * Result code from a child screen, handled before the RESULT_OK check whatever the request
     * code was.
     */
    private static final int RESULT_ISSUE_MYCHART_OPEN = 10001;

    /**
     * Frame holding the devices fragment; showDevicesView and showLoadingView keep exactly one of
     * these two views visible.
     */
    private View devicesFrame;
    private View loadingContainer;

    /**
     * Owns the loaded devices, preferences and two-factor data; the getters below pass calls
     * through to it and fall back to null or an empty list when it is absent.
     */
    AccountSettingsDataFragment dataFragment;
    DevicesFragment devicesFragment;

    /**
     * Read in setUp and compared with the stored secondary-login username to find out whether
     * another account already uses the passcode or fingerprint.
     */
    String username;

    // Refresh variables
    final AtomicBoolean refreshRunning = new AtomicBoolean();
    /**
     * Set by toggleNotifications with getAndSet so that a second tap during a check shows a
     * request-in-progress message; cleared when notifications are off and in the
     * overlapping-refresh branch of verifySecuritySetup.
     */
    final AtomicBoolean notificationCheckRunning = new AtomicBoolean();
    /**
     * Created in setUp with a reference to this activity, registered in onStart and unregistered
     * in onStop.
     */
    private BroadcastReceiver contactPreferencesReceiver;

    /**
     * Read from the launch intent only on a fresh create, and cleared the first time
     * showDevicesFragment acts on it.
     */
    private boolean passcodeImmediately;

    /**
     * @return The Intent to open the AccountSettingsActivity
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    /**
     * @return The Intent to open the AccountSettingsActivity for the user to immediately set a passcode
     */
    public static Intent createPasscodeImmediateIntent(Context context) {
        // The extra set here is read back in onCreate to set passcodeImmediately.
        Intent intent = new Intent(context, AccountSettingsActivity.class);
        intent.putExtra(PASSCODE_IMMEDAITELY, true);
        return intent;
    }

    /**
     * @return The Intent returning the password back to this activity.
     */
    public static Intent createPasswordResultIntent(String password) {
        // Carries no target class; it is meant to be the data of a result delivered back to
        // onActivityResult.
        Intent intent = new Intent();
        intent.putExtra(PASSWORD, password);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the extra is not read again, so passcodeImmediately stays false and the
        // immediate passcode flow is not repeated.
        if (savedInstanceState != null) {
            return;
        }
        passcodeImmediately = getIntent().getBooleanExtra(PASSCODE_IMMEDAITELY, false);
    }

    @Override
    protected void setUp(Bundle savedInstanceState) {
        super.setUp(savedInstanceState);
        // Built before onStart runs, because onStart registers this receiver.
        contactPreferencesReceiver = new ContactPreferencesReceiver(this);
        FragmentManager fm = getSupportFragmentManager();
        // A data fragment restored by the FragmentManager is reused; otherwise a new one is
        // created, and showLoadingFragment adds it later.
        dataFragment = (AccountSettingsDataFragment) fm.findFragmentByTag(ACCT_LOADING_FRAGMENT_TAG);
        if (dataFragment == null) {
            // Create dataFragment
            dataFragment = AccountSettingsDataFragment.newInstance();
        }

        // Get devicesFragment in case it already exists
        devicesFragment = (DevicesFragment) fm.findFragmentByTag(ACCT_DISPLAY_FRAGMENT_TAG);
        // A restored devices fragment is removed at once with commitNow, because
        // showDevicesFragment builds a new one only after the data is ready.
        if (devicesFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(devicesFragment);
            ft.commitNow();
        }

        // Get the username
        username = ContextHelper.getUsername();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_act_devices;
    }

    @Override
    protected void initViews() {
        // Set the title
        setTitle(SpringboardItem.ACCOUNT_SETTINGS.getName(this));

        // Set the devices linear layout to the correct background color
        View devicesLayout = findViewById(R.id.wp_devices_root);
        // The theme may be null; the background is colored only when both the root view and the
        // theme exist.
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (devicesLayout != null && currentTheme != null) {
            devicesLayout.setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        devicesFrame = findViewById(R.id.wp_devices_frame);
        loadingContainer = findViewById(R.id.Loading_Container);
        // The screen starts in the loading state until showDevicesFragment switches it.
        showLoadingView();
    }

    @Override
    protected void restoreActivityState(Bundle activityState) { }

    @Override
    protected void saveActivityState(Bundle activityState) { }

    /**
     * No activity state or retained object is kept through these base-class hooks, and the screen
     * does not refresh on resume; data comes back through the data fragment instead.
     */
    @Override
    protected boolean shouldRetainState() {
        return false;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected Object getRetainedObject() {
        return null;
    }

    @Override
    protected boolean restoreRetainedObject(Object retainedObject) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked first, so this result is handled even though it is not RESULT_OK.
        if (resultCode == RESULT_ISSUE_MYCHART_OPEN) {
            handleMyChartOpenIssue();
            return;
        }

        // Only continue if the result was successful
        if (resultCode != RESULT_OK) {
            return;
        }

        // Handle the results of the notification preferences and two-factor setup screens
        if (requestCode == REQ_CODE_NOTIFICATION_PREFERENCES || requestCode == REQ_CODE_TWO_FACTOR_SETUP) {
            // Determine which component to launch based on intent extras
            if (data != null && data.getBooleanExtra("launch_contact_verification", false)) {
                // Each verification screen gets the patient context from the current web session.
                PatientContext patientContext = WebSessionManager.getPatientContext();
                startActivity(SpringboardItem.CONTACT_VERIFICATION.getComponentIntent(this, patientContext));
            } else if (data != null && data.getBooleanExtra("launch_email_verification", false)) {
                PatientContext patientContext = WebSessionManager.getPatientContext();
                startActivity(SpringboardItem.EMAIL_VERIFICATION.getComponentIntent(this, patientContext));
            } else if (data != null && data.getBooleanExtra("launch_mobile_verification", false)) {
                PatientContext patientContext = WebSessionManager.getPatientContext();
                startActivity(SpringboardItem.MOBILE_VERIFICATION.getComponentIntent(this, patientContext));
            } else if(dataFragment != null) {
                // Show the loading screen while preferences are refreshed
                showLoadingView();

                dataFragment.reloadPreferences();
            }
        }

        // This is reached only after the RESULT_OK check above, so the switch and sharing are
        // turned on only when the location screens succeed.
        if (requestCode == REQ_CODE_LOCATION_SERVICE) {
            if (devicesFragment != null) {
                devicesFragment.setLocationSharingEnabled(true);
            }
            if (resultCode == RESULT_OK) {
                LocationSharingHelper.enableLocationSharing(this);
            }
        }

        // After a new passcode is saved, both fragments reload security settings so the toggle
        // shows the new state.
        if (requestCode == REQ_CODE_SET_PASSCODE) {
            // Make sure the data is up to date after a new passcode was set
            if (dataFragment != null) {
                dataFragment.reloadSecuritySettings();
            }
            if (devicesFragment != null) {
                devicesFragment.refreshSecuritySettings();
            }
        }

        // Results that carry no data stop here; the password-check results go on below.
        if (data == null) {
            return;
        }

        // If the password submitted is empty, just use an empty string
        String password = data.getStringExtra(PASSWORD);
        // Example: if the password was verified recently, verifyPasswordThenRun passes an empty
        // Intent, so password is null, becomes "", and REQ_CODE_NEW_SET_PASSCODE opens the NEW
        // passcode screen with "".
        if (StringUtil.isNullOrEmpty(password)) {
            password = "";
        }

        // Continue the operation the password was verified for.
        switch (requestCode) {
            case REQ_CODE_SET_TOUCH_ID:
                submitPassword(password);
                break;
            case REQ_CODE_NEW_SET_PASSCODE:
                openPasscodeSetting(password, REQ_CODE_SET_PASSCODE);
                break;
            case REQ_CODE_CHANGE_PASSCODE:
                openPasscodeSetting(password, REQ_CODE_CHANGE_SET_PASSCODE);
                break;
        }
    }

    /**
     * Utility method for taking a password and making sure you want to do an operation.
     *
     * @param requestCode The request code associated with the operation.
     * @param alertTitle The title of the alert.
     */

    private void verifyPasswordThenRun(int requestCode, String alertTitle) {
        // If the password was already verified, continue with the operation directly.
        if (AccountSettingsService.isPasswordRecentlyVerified()) {
            // Runs synchronously and skips the password screen, so the operation continues with an
            // empty password.
            onActivityResult(requestCode, RESULT_OK, new Intent());
        } else {
            // Start the VerifyPasswordActivity with the given message.
            startActivityForResult(VerifyPasswordActivity.makeIntent(this, alertTitle), requestCode);
        }
    }

    public void openPasscodeSetting(String password, int requestCode) {
        // Only REQ_CODE_CHANGE_SET_PASSCODE selects UPDATE mode; any other code selects NEW. The
        // same code comes back to onActivityResult when the passcode screen closes.
        PasscodeSettingActivity.Mode mode = requestCode == REQ_CODE_CHANGE_SET_PASSCODE ? PasscodeSettingActivity.Mode.UPDATE : PasscodeSettingActivity.Mode.NEW;
        startActivityForResult(PasscodeSettingActivity.makeIntent(this, mode, password), requestCode);
    }

    private void submitPassword(String password) {
        // Show the loading screen while the request runs
        showLoadingView();

        AccountSettingsService.saveSecondaryLogin(username, password, SecurityPreferences.getThisDevice(), new SaveSecondaryLoginCallback(this));
    }

    @Override
    public void updateDeviceLogin(String username) {
        // Stores the chosen person for the current account through the MyChartRef component; it
        // returns without doing anything if the component or the user context is missing.
        IMyChartRefComponentAPI refAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refAPI == null) return;
        UserContext uc = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
        if (uc == null || uc.getUser() == null) return;
        refAPI.setSelectedPersonId(uc.getUser().getAccountId(), username);
    }

    @Override
    public IPEPerson getCurrentPerson() {
        IMyChartRefComponentAPI refAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refAPI == null) return null;
        UserContext uc = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
        if (uc == null || uc.getUser() == null) return null;
        // Looks up the stored person key for the account, then searches the context's persons for
        // a matching identifier; it returns null if there is no match or no person list.
        String userKey = refAPI.getSelectedPersonId(uc.getUser().getAccountId());
        // If the user context doesn't contain a list of users, the passed in user key can't be found in the list of users.
        if (uc.getPersons() == null) return null;
        for (IPEPerson person : uc.getPersons()) {
            if (person.getIdentifier().equals(userKey)) {
                return person;
            }
        }
        return null;
    }

    @Override
    protected void showDevicesFragment() {
        // Does nothing until the data fragment has loaded. Each load callback calls this method,
        // so it can run several times and replaces the fragment each time.
        if (!isDataFragmentReady()) return;

        // Remove any existing DevicesFragment before adding a new one
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The old fragment is removed in the same transaction as the new one is added, so the
        // frame holds one devices fragment at a time.
        if (isDevicesFragmentAdded()) {
            ft.remove(devicesFragment);
        }
        // Show the view that will hold the DevicesFragment
        showDevicesView();

        // Commit the transaction and put the new DevicesFragment into its FrameLayout
        devicesFragment = DevicesFragment.newInstance();
        ft.add(R.id.wp_devices_frame, devicesFragment, ACCT_DISPLAY_FRAGMENT_TAG);
        // commitAllowingStateLoss lets this run from load callbacks after state has been saved; a
        // lost devices fragment is not an issue, since setUp discards a restored one anyway.
        ft.commitAllowingStateLoss();

        // The flag is cleared before the flow starts so that later rebuilds of the devices
        // fragment do not open it again.
        if (passcodeImmediately) {
            passcodeImmediately = false;
            changePasscodeSetting();
        }
    }

    /**
     * Adds the AccountSettingsDataFragment if it hasn't been added yet
     */
    @Override
    protected void showLoadingFragment() {
        // Added without a container as a headless fragment under the loading tag; the isAdded
        // check prevents adding it twice.
        if (dataFragment != null && !dataFragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dataFragment, ACCT_LOADING_FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    protected boolean isDevicesFragmentAdded() {
        return (devicesFragment != null && devicesFragment.isAdded());
    }

    /**
     * @return true if the data fragment exists and has finished loading, false otherwise
     */
    @Override
    protected boolean isDataFragmentReady() {
        return (dataFragment != null && dataFragment.isLoaded());
    }

    /**
     * Sets up the views for the activity after adding the devices fragment
     */
    final void showDevicesView() {
        loadingContainer.setVisibility(View.GONE);
        devicesFrame.setVisibility(View.VISIBLE);
    }

    final void showLoadingView() {
        devicesFrame.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void openNotificationPreferences() {
        // Does nothing if the preferences are not loaded yet; the activity result is handled under
        // REQ_CODE_NOTIFICATION_PREFERENCES.
        GetPatientPreferencesResponse response = getPatientPreferences();
        if (response != null) {
            startActivityForResult(NotificationPreferencesActivity.makeIntent(this, response.getPreferences(), response.getContactInfo()), REQ_CODE_NOTIFICATION_PREFERENCES);
        }
    }

    @Override
    public void openPersonalizeLink() {
        String mode = WebLinkUtil.WebLinkHost.MOBILE_PERSONALIZE.getMode();
        // Builds the link from the personalize host's mode and opens it through WebLinkUtil.
        WebLinkUtil.openLink(this, "epichttp://" + mode, null);
    }

    @Override
    public void openFamilyAccess() {
        Intent familyAccessIntent = null;
        // The intent is built and started only when the family access feature is enabled.
        if (SpringboardItem.FAMILY_ACCESS.isFeatureEnabled()) {
            familyAccessIntent = WebFamilyAccessActivity.makeIntent(this);
        }
        if (familyAccessIntent != null) {
            startActivity(familyAccessIntent);
        }
    }

    @Override
    public void openManageAccounts() {
        startActivity(WebCommunityManageMyAccountsActivity.makeIntent(this));
    }

    @Override
    public Device getCurrentDevice() {
        if (dataFragment != null) {
            return dataFragment.getCurrentDevice();
        }
        return null;
    }

    @Override
    public List<Device> getDevices() {
        if (dataFragment != null) {
            return dataFragment.getDevices();
        }
        // Returns an empty list instead of null, so callers can loop over the result without a
        // null check.
        return new ArrayList<>();
    }

    @Override
    public GetPatientPreferencesResponse getPatientPreferences() {
        if (dataFragment != null) {
            return dataFragment.getPatientPreferences();
        }
        return null;
    }

    @Override
    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation() {
        if (dataFragment != null) {
            return dataFragment.getTwoFactorInformation();
        }
        return null;
    }

    @Override
    public void confirmRemoveDevice(final Device device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wp_device_removetitle);
        // The device name is formatted into the message; only the Yes button unlinks, and No just
        // closes the dialog.
        String bodyMessage = String.format(getString(R.string.wp_device_removemessage), device.getName());
        builder.setMessage(bodyMessage).setPositiveButton(R.string.wp_generic_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unlinkDevice(device);
            }
        }).setNegativeButton(R.string.wp_generic_no, null);
        builder.create().show();
    }

    private void unlinkDevice(Device device) {
        // The callback gets both the activity and the device so it can act on the device list
        // after the unlink finishes.
        AccountSettingsService.unlinkDevice(device.getDeviceId(), device.getAppId(), new UnlinkDeviceCallback(this, device));
    }

    public static boolean isCurrentDeviceEnabled(List<Device> devices) {
        // Returns the status of the first listed device equal to this device. Example: this device
        // is in the list with status ON, so the result is true; if it is missing or the list is
        // empty, the result is false.
        Device thisDevice = SecurityPreferences.getThisDevice();
        for (Device device : devices) {
            if (device.equals(thisDevice)) {
                return device.getStatus() == Device.DeviceStatus.ON;
            }
        }
        return false;
    }

    @Override
    public void toggleLocationSharing() {
        // Turning sharing off updates the switch, the saved preference and arrival monitoring,
        // then sends a local broadcast so other screens can react.
        if (LocationPreferences.isLocationSharingEnabled(this)) {
            devicesFragment.setLocationSharingEnabled(false);
            LocationPreferences.setLocationSharingEnabled(false);
            AppointmentArrivalMonitoringManager.stopMonitoring(this);
            Intent intent = new Intent("APPOINTMENT_ARRIVAL_SETTING_CHANGED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            UserContext uc = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
            Intent launchIntent;
            // Turning sharing on never changes the preference here. It opens the permission screen
            // if permission is already granted, or the onboarding screen if not, and the
            // REQ_CODE_LOCATION_SERVICE result finishes the job.
            if (LocationPreferences.hasLocationPermission()) {
                launchIntent = ComponentActivity.makeIntent(this, LocationPermissionScreen.makeIntent(uc), false, false);
            } else {
                launchIntent = ComponentActivity.makeIntent(this, LocationOnboardingScreen.makeIntent(uc), false, false);
            }
            startActivityForResult(launchIntent, REQ_CODE_LOCATION_SERVICE);
        }
    }

    @Override
    public void confirmRemoveAllDevices() {
        // The removal itself is handled by RemoveAllDevicesListener when the user confirms.
        MessageDialogUtil.showConfirmationDialog(this, R.string.wp_device_removealltitle, R.string.wp_device_removeallbody, R.string.wp_device_removeallyes, R.string.wp_generic_goback, new RemoveAllDevicesListener(this));
    }

    @Override
    public void toggleFingerprint() {
        // A non-empty secondary-login username that differs from this user means another account
        // owns the fingerprint. For example, a stored name that is not equal to username shows the
        // in-use dialog, while an empty stored name goes on.
        if (!StringUtil.isNullOrEmpty(SecurityPreferences.getSecondaryLoginUsername()) && !StringUtil.areEqual(username, SecurityPreferences.getSecondaryLoginUsername())) {
            showSecondaryLoginInUseDialog(false);
        } else {
            // Removal takes effect at once on confirm, and both fragments then reload the security
            // settings.
            if (SecurityPreferences.isFingerprintEnabled()) {
                String title = getString(R.string.wp_fingerprint_remove_title);
                String message = getString(R.string.wp_fingerprint_remove_message);

                AlertUtil.AlertDialogFragment af = AlertUtil.makeAlert(this, ContextProvider.getCurrentTheme(), title, message, true);
                af.setPositiveButton(getString(R.string.wp_fingerprint_remove_messageposbutton),
                        (dialogInterface, i) -> {
                            SecurityPreferences.removeFingerprint(AccountSettingsActivity.this);
                            dataFragment.reloadSecuritySettings();
                            devicesFragment.refreshSecuritySettings();
                        });
                af.setNegativeButton(getString(R.string.wp_fingerprint_remove_messagenegbutton), null);
                af.showAlert(getSupportFragmentManager(), null);
            } else {
                String title = getString(R.string.wp_fingerprint_add_title);
                String message = getString(R.string.wp_fingerprint_add_message);

                AlertUtil.AlertDialogFragment af = AlertUtil.makeAlert(this, ContextProvider.getCurrentTheme(), title, message, true);
                // Adding goes through the password check under REQ_CODE_SET_TOUCH_ID, which leads
                // to submitPassword.
                af.setPositiveButton(getString(R.string.wp_fingerprint_new_title),
                        (dialogInterface, i) -> verifyPasswordThenRun(REQ_CODE_SET_TOUCH_ID, getString(R.string.wp_fingerprint_new_title)));
                af.setNegativeButton(getString(R.string.wp_fingerprint_add_messagenegbutton), null);
                af.showAlert(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void changePasscodeSetting() {
        // Uses the same in-use check as toggleFingerprint, but offers to set a new passcode
        // instead.
        if (!StringUtil.isNullOrEmpty(SecurityPreferences.getSecondaryLoginUsername()) && !StringUtil.areEqual(username, SecurityPreferences.getSecondaryLoginUsername())) {
            showSecondaryLoginInUseDialog(true);
        } else {
            if (SecurityPreferences.isPasscodeEnabled()) {
                String title = getString(R.string.wp_passcode_remove_title);
                String message = getString(R.string.wp_passcode_remove_message);

                AlertUtil.AlertDialogFragment af = AlertUtil.makeAlert(this, ContextProvider.getCurrentTheme(), title, message, true);
                af.setPositiveButton(getString(R.string.wp_passcode_remove_messageposbutton),
                        (dialogInterface, i) -> {
                            SecurityPreferences.removePasscode(AccountSettingsActivity.this);
                            dataFragment.reloadSecuritySettings();
                            devicesFragment.refreshSecuritySettings();
                        });
                af.setNegativeButton(getString(R.string.wp_passcode_remove_messagenegbutton), null);
                af.showAlert(getSupportFragmentManager(), null);
            } else {
                // Setting a new passcode needs the password check first, under
                // REQ_CODE_NEW_SET_PASSCODE.
                String title = getString(R.string.wp_passcode_new_title);
                verifyPasswordThenRun(REQ_CODE_NEW_SET_PASSCODE, title);
            }
        }
    }

    @Override
    public void updatePasscodeSetting() {
        // Changing the passcode applies only when a passcode is already set; otherwise the method
        // does nothing.
        if (!SecurityPreferences.isPasscodeEnabled()) {
            return;
        }
        if (!StringUtil.isNullOrEmpty(SecurityPreferences.getSecondaryLoginUsername()) && !StringUtil.areEqual(username, SecurityPreferences.getSecondaryLoginUsername())) {
            showSecondaryLoginInUseDialog(true);
            return;
        }
        // A successful check goes on under REQ_CODE_CHANGE_PASSCODE and opens the passcode screen
        // in UPDATE mode.
        verifyPasswordThenRun(REQ_CODE_CHANGE_PASSCODE, getString(R.string.wp_passcode_update_title));
    }

    /**
     * Shows the dialog telling the user that the secondary login is in use by another account,
     * offering to set up a new passcode (isPasscode = true) or fingerprint (isPasscode = false).
     */
    private void showSecondaryLoginInUseDialog(boolean isPasscode) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.wp_secondarylogin_inuse_title);
        alertBuilder.setMessage(getString(R.string.wp_secondarylogin_inuse_message, ContextHelper.getOrganizationName()))
                .setNegativeButton(R.string.wp_secondarylogin_inuse_cancel, null);
        // The positive button depends on the flag, and its listener holds this activity to start
        // the new setup.
        if (isPasscode) {
            alertBuilder.setPositiveButton(R.string.wp_secondarylogin_inuse_setnew_passcode, new SetNewPasscodeListener(this));
        } else {
            alertBuilder.setPositiveButton(R.string.wp_secondarylogin_inuse_setnew_fingerprint, new SetNewFingerprintListener(this));
        }
        alertBuilder.create().show();
    }

    @Override
    public void toggleNotifications() {
        // getAndSet both tests and sets the flag in one step, so only the first of two quick taps
        // starts a check.
        if (!notificationCheckRunning.getAndSet(true)) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                verifySecuritySetup();
            } else {
                // The flag is cleared before the dialog shows, so the user can try again after
                // changing the system setting.
                notificationCheckRunning.set(false);
                showNotificationsDisabledDialog(this);
            }
        } else {
            ErrorDisplayUtil.showRequestInProgress(this);
        }
    }

    public void showNotificationsDisabledDialog(final Context context) {
        // The dialog has an empty title and names the app in its message;
        // NotificationSettingsDialogListener handles the buttons.
        MessageDialogUtil.showConfirmationDialog(context, "", getString(R.string.wp_pn_not_allowed_message, getString(R.string.app_name)),
                getString(R.string.wp_pn_go_to_settings_button),
                getString(R.string.wp_pn_nevermind_button),
                new NotificationSettingsDialogListener(this));

    }

    @Override
    public void startPasswordReset() {
        startActivity(PasswordChangeActivity.makeIntent(this, PasswordChangeActivity.ChangeType.PasswordReset));
    }

    @Override
    public void openTwoFactorSetup() {
        // Returns quietly if the authentication component is missing; the result comes back under
        // REQ_CODE_TWO_FACTOR_SETUP, which can start a verification screen or reload preferences.
        IAuthenticationComponentAPI loginAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (loginAPI == null) return;
        UserContext userContext = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
        // Use the ComponentAPI to build the intent
        Intent intent = loginAPI.getTwoFactorSetupIntent(userContext, getTwoFactorInformation());
        // Put the intent in the componentActivity
        Intent componentIntent = ComponentActivity.makeIntent(this, intent, false, false);
        // Start the new componentIntent
        startActivityForResult(componentIntent, REQ_CODE_TWO_FACTOR_SETUP);
    }

    @Override
    public void openAccountVerification() {
        // Unlike two-factor setup, this is started without a request code, so onActivityResult
        // receives nothing back from it.
        IAuthenticationComponentAPI loginAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (loginAPI == null) return;
        UserContext userContext = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
        Intent intent = loginAPI.getAccountVerificationIntent(userContext);
        Intent componentIntent = ComponentActivity.makeIntent(this, intent, false, false);
        // Start the new componentIntent
        startActivity(componentIntent);
    }

    @Override
    protected void onStart() {
        IntentFilter contactPreferencesFilter = new IntentFilter();
        // The registration-complete action is added only if a registration is pending when the
        // screen starts.
        contactPreferencesFilter.addAction("epic.mychart.android.library.accountsettings.AccountSettingsActivity#contactPreferencesUpdated");
        if (AccountSettingsService.isRegistrationPending()) {
            contactPreferencesFilter.addAction("WPRegistrationComplete");
        }
        // The receiver is registered before super.onStart and unregistered in onStop, so it only
        // gets broadcasts while the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(contactPreferencesReceiver, contactPreferencesFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactPreferencesReceiver);
        super.onStop();
    }

    final void reloadDataFragment() {
        // Delegates to the data fragment, which must already exist; setUp guarantees that.
        dataFragment.refresh();
    }

    @Override
    public void onDeviceListChanged(Device deviceBeingChanged, List<Device> devices) {
        // Each of the data fragment's load callbacks rebuilds the devices view the same way.
        showDevicesFragment();
    }

    @Override
    public void onPreferencesLoaded(GetPatientPreferencesResponse getPatientPreferencesResponse) {
        showDevicesFragment();
    }

    private void verifySecuritySetup() {
        // The data is reloaded first, before any device registration or update is sent.
        reloadDataFragment();

        String primaryLogin = SecurityPreferences.getThisDevice().getPrimaryLogin();
        String secondaryLogin = SecurityPreferences.getThisDevice().getSecondaryLogin();
        // If this device lacks either a primary or a secondary login, it needs registering instead
        // of updating.
        if (StringUtil.isNullOrEmpty(primaryLogin) || StringUtil.isNullOrEmpty(secondaryLogin)) {
            // If a refresh is already running, the data is just reloaded and both flags are
            // cleared; otherwise the device is registered and RegisterDeviceCallback handles the
            // response.
            if (refreshRunning.getAndSet(true)) {
                reloadDataFragment();
                refreshRunning.set(false);
                notificationCheckRunning.set(false);
            } else {
                AccountSettingsService.registerDevice(this, true, new RegisterDeviceCallback(this));
                // Prelogin settings are refreshed only when this device's status is ON.
                if (SecurityPreferences.getThisDevice().getStatus() == Device.DeviceStatus.ON) {
                    PreloginUtil.refreshPreloginSettings();
                }
            }
        } else {
            // With both logins present, the device record is updated rather than registered.
            fetchDevices();
            if (SecurityPreferences.getThisDevice().getStatus() == Device.DeviceStatus.ON) {
                PreloginUtil.refreshPreloginSettings();
            }
        }
    }

    private void fetchDevices() {
        // Sends the data fragment's current device, so the data fragment must have loaded it.
        AccountSettingsService.updateDevice(dataFragment.getCurrentDevice(), false, new UpdateDeviceCallback(this));
    }

    final void refreshDevices() {
        // Asks the service for the device list; GetDevicesCallback holds this activity to handle
        // the response.
        AccountSettingsService.getDevices(new GetDevicesCallback(this));
    }

    @Override
    public void onTwoFactorInfoLoaded(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
        showDevicesFragment();
    }
}
