package epic.mychart.android.library.accountsettings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.epic.patientengagement.core.component.IAuthenticationComponentAPI;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.SecurityPreferences;

public class AccountSettingsDataFragment extends Fragment {
    public interface AccountSettingsDataListener {
        void onDeviceListChanged(Device deviceBeingChanged, List<Device> devices);

        void onPreferencesLoaded(GetPatientPreferencesResponse getPatientPreferencesResponse);

        void onTwoFactorInfoLoaded(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation);
    }

    private List<Device> devices;
    private GetPatientPreferencesResponse patientPreferences;
    private IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation;

    public static AccountSettingsDataFragment newInstance() {
        AccountSettingsDataFragment fragment = new AccountSettingsDataFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh();
    }

    /**
     * The activity, once what it showed for the last answer is up, so the next answer replaces it; null when
     * detached.
     */
    private AccountSettingsDataListener getListener() {
        if (getActivity() != null) {
            getParentFragmentManager().executePendingTransactions();
        }
        return (AccountSettingsDataListener) getActivity();
    }

    public boolean isLoaded() {
        return devices != null;
    }

    /**
     * Loads the devices, then the preferences and then the two-step information, one after another, so the
     * activity has shown each before the next arrives.
     */
    public void refresh() {
        AccountSettingsService.getDevices(result -> {
            setDevices(result == null ? new ArrayList<>() : result);
            reloadPreferences();
        });
    }

    void setDevices(List<Device> devices) {
        this.devices = devices;
        AccountSettingsDataListener listener = getListener();
        if (listener != null) {
            listener.onDeviceListChanged(getCurrentDevice(), devices);
        }
    }

    public void reloadPreferences() {
        AccountSettingsService.getPreferences(preferences -> {
            patientPreferences = preferences;
            AccountSettingsDataListener listener = getListener();
            if (listener != null) {
                listener.onPreferencesLoaded(preferences);
            }
            AccountSettingsService.getTwoFactorInformation(information -> {
                twoFactorInformation = information;
                AccountSettingsDataListener twoFactorListener = getListener();
                if (twoFactorListener != null) {
                    twoFactorListener.onTwoFactorInfoLoaded(information);
                }
            });
        });
    }

    public void reloadSecuritySettings() {
        if (devices != null) {
            setDevices(devices);
        }
    }

    public Device getCurrentDevice() {
        Device thisDevice = SecurityPreferences.getThisDevice();
        return devices != null && devices.contains(thisDevice) ? devices.get(devices.indexOf(thisDevice)) : thisDevice;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public GetPatientPreferencesResponse getPatientPreferences() {
        return patientPreferences;
    }

    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation() {
        return twoFactorInformation;
    }
}
