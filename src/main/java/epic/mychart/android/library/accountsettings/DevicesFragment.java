package epic.mychart.android.library.accountsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.epic.patientengagement.core.component.IAuthenticationComponentAPI;
import com.epic.patientengagement.core.session.ContextProvider;
import com.epic.patientengagement.core.session.IPEPerson;
import com.epic.patientengagement.core.session.UserContext;

import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ContextHelper;
import epic.mychart.android.library.utilities.LocationPreferences;
import epic.mychart.android.library.utilities.SecurityPreferences;

public class DevicesFragment extends Fragment {
    public interface DevicesListener {
        void updateDeviceLogin(String username);

        IPEPerson getCurrentPerson();

        void openNotificationPreferences();

        void openPersonalizeLink();

        void openFamilyAccess();

        void openManageAccounts();

        Device getCurrentDevice();

        List<Device> getDevices();

        GetPatientPreferencesResponse getPatientPreferences();

        IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation();

        void confirmRemoveDevice(Device device);

        void toggleLocationSharing();

        void confirmRemoveAllDevices();

        void toggleFingerprint();

        void changePasscodeSetting();

        void updatePasscodeSetting();

        void toggleNotifications();

        void startPasswordReset();

        void openTwoFactorSetup();

        void openAccountVerification();
    }

    private LinearLayout list;
    private Button locationSwitch;

    public static DevicesFragment newInstance() {
        return new DevicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        refreshSecuritySettings();
        return scrollView;
    }

    public void refreshSecuritySettings() {
        if (list == null || !isAdded()) {
            return;
        }
        DevicesListener listener = (DevicesListener) requireActivity();
        list.removeAllViews();
        add(new Switch(getContext()), R.string.wp_devices_fingerprint, SecurityPreferences.isFingerprintEnabled(), listener::toggleFingerprint);
        add(new Switch(getContext()), R.string.wp_devices_passcode, SecurityPreferences.isPasscodeEnabled(), listener::changePasscodeSetting);
        add(new Button(getContext()), R.string.wp_devices_change_passcode, false, listener::updatePasscodeSetting);
        add(new Switch(getContext()), R.string.wp_devices_notifications, AccountSettingsActivity.isCurrentDeviceEnabled(listener.getDevices()), listener::toggleNotifications);
        locationSwitch = add(new Switch(getContext()), R.string.wp_devices_location, LocationPreferences.isLocationSharingEnabled(getContext()), listener::toggleLocationSharing);
        IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation = listener.getTwoFactorInformation();
        add(new Switch(getContext()), R.string.wp_devices_two_factor, twoFactorInformation != null && twoFactorInformation.isTwoFactorEnabled(), listener::openTwoFactorSetup);
        UserContext userContext = ContextProvider.get().getUserContext(ContextHelper.getCurrentOrganization(), ContextHelper.getCurrentUser());
        IPEPerson currentPerson = listener.getCurrentPerson();
        for (IPEPerson person : userContext == null ? Collections.<IPEPerson>emptyList() : userContext.getPersons()) {
            add(new RadioButton(getContext()), R.string.wp_devices_opens_to, person == currentPerson, () -> {
                listener.updateDeviceLogin(person.getIdentifier());
                refreshSecuritySettings();
            }).setText(getString(R.string.wp_devices_opens_to, person.getName()));
        }
        for (Device device : listener.getDevices()) {
            add(new Button(getContext()), R.string.wp_devices_remove, false, () -> listener.confirmRemoveDevice(device)).setText(getString(R.string.wp_devices_remove, device.getName()));
        }
        add(new Button(getContext()), R.string.wp_device_removealltitle, false, listener::confirmRemoveAllDevices);
        add(new Button(getContext()), R.string.wp_devices_password, false, listener::startPasswordReset);
        add(new Button(getContext()), R.string.wp_devices_verify_account, false, listener::openAccountVerification);
        add(new Button(getContext()), R.string.wp_devices_notification_preferences, false, listener::openNotificationPreferences);
        add(new Button(getContext()), R.string.wp_devices_personalize, false, listener::openPersonalizeLink);
        add(new Button(getContext()), R.string.wp_springboard_family_access, false, listener::openFamilyAccess);
        add(new Button(getContext()), R.string.wp_devices_manage_accounts, false, listener::openManageAccounts);
    }

    /**
     * Adds the control. A switch keeps showing the setting as it is; a tap asks the listener, and the screen
     * shows the change once it is made.
     */
    private Button add(Button control, int textId, boolean checked, Runnable action) {
        control.setText(textId);
        list.addView(control);
        if (control instanceof CompoundButton) {
            ((CompoundButton) control).setChecked(checked);
        }
        control.setOnClickListener(view -> {
            if (control instanceof CompoundButton) {
                ((CompoundButton) control).setChecked(checked);
            }
            action.run();
        });
        return control;
    }

    public void setLocationSharingEnabled(boolean enabled) {
        if (locationSwitch != null) {
            ((CompoundButton) locationSwitch).setChecked(enabled);
        }
    }
}
