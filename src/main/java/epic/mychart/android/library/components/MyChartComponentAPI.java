package epic.mychart.android.library.components;

import android.content.Intent;

import com.epic.patientengagement.core.component.IAuthenticationComponentAPI;
import com.epic.patientengagement.core.component.IMyChartRefComponentAPI;
import com.epic.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.MyChartApplication;
import epic.mychart.android.library.utilities.PreferenceUtil;

public class MyChartComponentAPI implements IAuthenticationComponentAPI, IMyChartRefComponentAPI {
    @Override
    public Intent getTwoFactorSetupIntent(UserContext userContext, ITwoFactorInformation twoFactorInformation) {
        return new Intent(MyChartApplication.getContext(), TwoFactorSetupActivity.class)
                .putExtra(TwoFactorSetupActivity.EXTRA_ENABLED, twoFactorInformation != null && twoFactorInformation.isTwoFactorEnabled());
    }

    @Override
    public Intent getAccountVerificationIntent(UserContext userContext) {
        return VerificationActivity.makeIntent(MyChartApplication.getContext(), MyChartApplication.getContext().getString(R.string.wp_devices_verify_account));
    }

    @Override
    public String getSelectedPersonId(String accountId) {
        return PreferenceUtil.getString("SelectedPerson#" + accountId, accountId);
    }

    @Override
    public void setSelectedPersonId(String accountId, String personId) {
        PreferenceUtil.putString("SelectedPerson#" + accountId, personId);
    }
}
