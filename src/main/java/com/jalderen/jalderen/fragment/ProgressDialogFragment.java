/*
 * Shows a non-cancelable, indeterminate spinner dialog whose message defaults to the app's loading
 * text.
 */
package com.jalderen.jalderen.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.jalderen.jalderen.R;

public class ProgressDialogFragment extends DialogFragment {
    ProgressDialog dialog;
    String message = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user cannot dismiss the dialog with back or an outside tap; it stays until code
        // dismisses it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        dialog.setMessage(message == null ? getString(R.string.loading) : message);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    /**
     * The message is read only when the dialog is built, so it must be set before the dialog is
     * shown.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
