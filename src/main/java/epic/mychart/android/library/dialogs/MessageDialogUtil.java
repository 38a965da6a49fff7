/*
 * Helpers for alert dialogs. One shows a confirmation dialog that routes its yes button, no button
 * and cancel to three separate listener callbacks. The other shows a plain message with one OK
 * button that only closes it.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

public class MessageDialogUtil {
    public interface ConfirmationDialogListener {
        void onDialogConfirmed();

        /**
         * This default and the next one are no-ops, so a listener only has to implement
         * onDialogConfirmed. The negative button calls onDialogCancelled, while a cancel by Back
         * or by touching outside calls onDialogDismissed.
         */
        default void onDialogCancelled() {
        }

        default void onDialogDismissed() {
        }
    }

    public static void showConfirmationDialog(Context context, int titleId, int messageId, int yesId, int noId, ConfirmationDialogListener listener) {
        // Resolves the four string resources and delegates. Every id must be valid, since
        // getString throws on an unknown one.
        showConfirmationDialog(context, context.getString(titleId), context.getString(messageId), context.getString(yesId), context.getString(noId), listener);
    }

    public static void showConfirmationDialog(Context context, String title, String message, String yes, String no, ConfirmationDialogListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yes, (dialog, which) -> listener.onDialogConfirmed())
                .setNegativeButton(no, (dialog, which) -> listener.onDialogCancelled())
                .setOnCancelListener(dialog -> listener.onDialogDismissed()).show();
    }

    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.wp_generic_ok, null).show();
    }
}
