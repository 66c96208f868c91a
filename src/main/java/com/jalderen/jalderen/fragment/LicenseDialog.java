/*
 * Shows a license dialog that the user cannot dismiss with back or an outside tap, and reports
 * taps to a callback supplied by the host. The accept button calls clickAccept, while the terms
 * button and the underlined link both call clickTerms. Nothing here closes the dialog, so the
 * callback receiver decides what happens next.
 */
package com.jalderen.jalderen.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalderen.jalderen.R;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class LicenseDialog extends DialogFragment {

    public interface LicenseDialogEvents{

        void clickAccept(LicenseDialog dialog);
        void clickTerms(LicenseDialog dialog);
    }

    /**
     * Must be set before any button is tapped; every click listener calls it without a null check.
     */
    public LicenseDialogEvents eventsCallback;

    public LicenseDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setCancelable(false);
        View rootView = inflater.inflate(R.layout.fragment_license_dialog, container, false);


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View vAcceptButton = view.findViewById(R.id.bt_accept);
        vAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsCallback.clickAccept(LicenseDialog.this);
            }
        });

        View vTermsButton = view.findViewById(R.id.bt_terms);
        vTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsCallback.clickTerms(LicenseDialog.this);
            }
        });


        TextView tvLink = (TextView) view.findViewById(R.id.link);
        // ORs in the underline flag so the text's other paint flags are kept.
        tvLink.setPaintFlags(tvLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsCallback.clickTerms(LicenseDialog.this);
            }
        });

    }
}
