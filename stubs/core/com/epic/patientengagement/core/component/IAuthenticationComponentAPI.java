// Stand-in for the maker's core library (not served): the authentication component's API, implemented by the app.
package com.epic.patientengagement.core.component;

import android.content.Intent;

import com.epic.patientengagement.core.session.UserContext;

public interface IAuthenticationComponentAPI {
    Intent getTwoFactorSetupIntent(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Intent getAccountVerificationIntent(UserContext userContext);

    interface ITwoFactorInformation {
        boolean isTwoFactorEnabled();
    }
}
