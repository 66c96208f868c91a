/*
 * Shows an alert dialog whose title, message and two button labels are string resources passed
 * through the arguments bundle, so a recreated dialog keeps its texts. A button press reports the
 * choice to the target fragment by calling its onActivityResult with a fixed request code and a
 * positive or negative result code. The dialog is then dismissed.
 */
package com.jalderen.jalderen.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.jalderen.jalderen.R;

public final class TwoButtonDialogFragment extends DialogFragment {

    /**
     * The target tells this dialog's results apart by this request code and by the two result
     * codes below.
     */
    public static final int TWO_BUTTON_REQUEST_CODE = 333;
    public static final int TWO_BUTTON_RESPONSE_POSITIVE = 444;
    public static final int TWO_BUTTON_RESPONSE_NEGATIVE = 555;
    private static final String TITLE = "title";
    private static final String MESSAGE = "MESSAGE";
    private static final String POSITIVE = "POSITIVE";
    private static final String NEGATIVE = "NEGATIVE";

    /**
     * Filled from the arguments in onCreate, before onCreateDialog reads them.
     */
    private int titleRes;
    private int messageRes;
    private int positiveRes;
    private int negativeRes;

    /**
     * Creates a new instance of this dialog fragment that will display an alert
     * dialog with the given title, message and positive and negative button texts.
     */
    public static TwoButtonDialogFragment newInstance(@StringRes int title, @StringRes int message, @StringRes int positive, @StringRes int negative) {
        TwoButtonDialogFragment dialog = new TwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        args.putInt(POSITIVE, positive);
        args.putInt(NEGATIVE, negative);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the dialog was built through newInstance; creating it with the
        // constructor leaves this bundle null.
        Bundle bundle = getArguments();
        titleRes = bundle.getInt(TITLE);
        messageRes = bundle.getInt(MESSAGE);
        positiveRes = bundle.getInt(POSITIVE);
        negativeRes = bundle.getInt(NEGATIVE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LightAlertDialogStyle);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a target fragment the button only dismisses the dialog. The intent
                // passed on is null, so the target must not read extras for this request code.
                Fragment targetFragment = getTargetFragment();
                if (null != targetFragment) {
                    targetFragment.onActivityResult(TWO_BUTTON_REQUEST_CODE, TWO_BUTTON_RESPONSE_POSITIVE, null);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Fragment targetFragment = getTargetFragment();
                if (null != targetFragment) {
                    targetFragment.onActivityResult(TWO_BUTTON_REQUEST_CODE, TWO_BUTTON_RESPONSE_NEGATIVE, null);
                }

                dialog.dismiss();
            }
        });
        // Cancelling with back or an outside touch closes the dialog without calling the target.
        builder.setCancelable(true);
        return builder.create();
    }


}
