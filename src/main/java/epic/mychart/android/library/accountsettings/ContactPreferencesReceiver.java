package epic.mychart.android.library.accountsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContactPreferencesReceiver extends BroadcastReceiver {
    private final AccountSettingsActivity activity;

    ContactPreferencesReceiver(AccountSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showLoadingView();
        activity.reloadDataFragment();
    }
}
