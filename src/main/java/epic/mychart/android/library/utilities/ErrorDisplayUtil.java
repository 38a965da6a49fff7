/*
 * Shows the request-in-progress string from resources as a message dialog in the given context.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.MessageDialogUtil;

public class ErrorDisplayUtil {
    public static void showRequestInProgress(Context context) {
        MessageDialogUtil.showMessage(context, context.getString(R.string.wp_request_in_progress));
    }
}
