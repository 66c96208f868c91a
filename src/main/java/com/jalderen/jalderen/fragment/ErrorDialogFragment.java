/*
 * Shows a non-cancelable alert with one OK button, titled and worded from either string resource
 * ids or plain strings. Each factory stores its pair in the arguments bundle, which the platform
 * keeps across fragment recreation. onCreate reads all four keys back, whichever factory was used.
 * onCreateDialog then prefers the plain strings whenever a string title is present.
 */
package com.jalderen.jalderen.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.jalderen.jalderen.R;

/**
 * Fragment that displays a dialog box to the user.
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * Separate keys for the resource-id pair and the string pair let onCreate read both without
     * knowing which factory was used.
     */
    private static final String TITLE_I = "ititle";
    private static final String MESSAGE_I = "imessage";
    private static final String TITLE_S = "stitle";
    private static final String MESSAGE_S = "smessage";

    private int iTitle;
    private int iMessage;
    private String strTitle;
    private String strMessage;

    public static ErrorDialogFragment newInstance(@StringRes int titleResourceId,
            @StringRes int messageResourceId) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_I, titleResourceId);
        args.putInt(MESSAGE_I, messageResourceId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public static ErrorDialogFragment newInstance(String title, String message) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_S, title);
        args.putString(MESSAGE_S, message);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Keys the factory did not set read back as 0 for the ids and null for the strings.
        iTitle = args.getInt(TITLE_I);
        iMessage = args.getInt(MESSAGE_I);
        strTitle = args.getString(TITLE_S);
        strMessage = args.getString(MESSAGE_S);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.LightAlertDialogStyle);
        // A string title selects the string form; a missing string message falls back to the
        // generic unknown-error text.
        if (strTitle != null) {
            builder.setTitle(strTitle);

            if (strMessage != null) {
                builder.setMessage(strMessage);
            } else {
                builder.setMessage(R.string.error_unknown);
            }
        } else {
            // This branch runs whenever strTitle is null, which includes the string factory called
            // with a null title; in that case both ids read back as 0.
            builder.setTitle(iTitle);
            builder.setMessage(iMessage);
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing is the only way the dialog closes, given the cancelable settings
                // below.
                dialog.dismiss();
            }
        });
        // Back presses and outside touches do not close the dialog; only the OK button dismisses
        // it. The fragment's own flag is set too, since it overrides the builder's on the dialog.
        builder.setCancelable(false);
        setCancelable(false);
        return builder.create();
    }
}
