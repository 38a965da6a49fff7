// Stand-in for the maker's core library (not served): alerts shown as dialog fragments.
package com.epic.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.epic.patientengagement.core.session.IPETheme;

public class AlertUtil {
    public static AlertDialogFragment makeAlert(Context context, IPETheme theme, String title, String message, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public static AlertDialogFragment createAlert(Context context, IPETheme theme, String title, String message, boolean cancelable) {
        return makeAlert(context, theme, title, message, cancelable);
    }

    public static class AlertDialogFragment extends DialogFragment {
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        public void showAlert(FragmentManager manager, String tag) {
            show(manager, tag);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated alert has lost its texts and listeners, so it closes.
            if (savedInstanceState != null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
                    .setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener).create();
        }
    }
}
