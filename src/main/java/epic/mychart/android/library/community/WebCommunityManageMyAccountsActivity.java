package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.WebViewActivity;
import epic.mychart.android.library.general.WebLinkUtil;

public class WebCommunityManageMyAccountsActivity extends WebViewActivity {
    public static Intent makeIntent(Context context) {
        return makeIntent(context, WebCommunityManageMyAccountsActivity.class, WebLinkUtil.getPageUrl("manageaccounts"));
    }
}
