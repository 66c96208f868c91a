/*
 * Lets the user pick a date and sends the result back to the target fragment through
 * onActivityResult. newInstance stores the limits and start date in the arguments, and onCreate
 * copies them into fields. Whichever of onCreateView or onCreateDialog builds the picker for the
 * running platform then applies them through setupDatePicker. On Lollipop and newer the done
 * button calls onClick, which passes the picker's values to onDateSet; on older platforms
 * DatePickerDialog calls onDateSet itself, and onDateSet sends the result and then dismisses.
 */
package com.jalderen.jalderen.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.jalderen.jalderen.R;

import java.util.Calendar;

/**
 * Dialog to select a date. On Lollipop and above a custom layout with a done button is used,
 * on older versions a {@link DatePickerDialog}.
 */
public final class DatePickerDialogFragment
        extends DialogFragment
        implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Extra keys for the result Intent; DATE_PICKER_REQUEST_CODE and DATE_PICKER_RESPONSE are the
     * request and result codes passed with it to the target's onActivityResult.
     */
    public static final String INTENT_DAY = "day";
    public static final String INTENT_MONTH = "month";
    public static final String INTENT_YEAR = "year";
    public static final int DATE_PICKER_RESPONSE = 1;
    public static final int DATE_PICKER_REQUEST_CODE = 244;
    private static final String MIN_DATE = "mindate";
    private static final String MAX_DATE = "maxdate";
    private static final String START_DAY = "startday";
    private static final String START_MONTH = "startmonth";
    private static final String START_YEAR = "startyear";
    private DatePicker mDatePicker;
    /**
     * A value of -1 means no limit, and setupDatePicker only applies a limit that differs from -1;
     * onCreate overwrites both values from the arguments.
     */
    private long mMaxDate = -1;
    private long mMinDate = -1;
    private int mStartDay = 0;
    private int mStartMonth = 0;
    private int mStartYear = 0;


    /**
     * maxDate and minDate are in milliseconds, as DatePicker.setMaxDate and setMinDate take them,
     * and -1 leaves a bound open. startMonth is zero-based like DatePicker's months, so 0 is
     * January.
     */
    public static DatePickerDialogFragment newInstance(long maxDate, long minDate, int startDay,
                                                       int startMonth, int startYear) {

        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(MIN_DATE, minDate);
        bundle.putLong(MAX_DATE, maxDate);
        bundle.putInt(START_DAY, startDay);
        bundle.putInt(START_MONTH, startMonth);
        bundle.putInt(START_YEAR, startYear);
        dialogFragment.setArguments(bundle);

        return dialogFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, since the arguments bundle set there is
        // read here without a null check.
        Bundle arguments = getArguments();
        mMinDate = arguments.getLong(MIN_DATE);
        mMaxDate = arguments.getLong(MAX_DATE);
        mStartDay = arguments.getInt(START_DAY);
        mStartMonth = arguments.getInt(START_MONTH);
        mStartYear = arguments.getInt(START_YEAR);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // On Lollipop and newer the fragment supplies its own layout with a done button; otherwise
        // null is returned, so the DatePickerDialog from onCreateDialog is shown on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view = inflater.inflate(R.layout.dialog_date_picker, container, false);
            mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
            setupDatePicker(mDatePicker);

            Button doneButton = (Button) view.findViewById(R.id.date_picker_done_button);
            doneButton.setOnClickListener(this);
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // Before Lollipop the dialog opens on today's date, but setupDatePicker then moves it to
        // the requested start date and applies the limits.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Calendar calendar = Calendar.getInstance();
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), getTheme(),
                    this, year, month, day);
            mDatePicker = datePickerDialog.getDatePicker();
            setupDatePicker(mDatePicker);
            dialog = datePickerDialog;

        } else {

            // On Lollipop and newer a plain dialog hosts the layout built in onCreateView.
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Without a target fragment the chosen date goes nowhere, but the dialog still closes.
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_DAY, dayOfMonth);
            intent.putExtra(INTENT_MONTH, monthOfYear);
            intent.putExtra(INTENT_YEAR, year);
            fragment.onActivityResult(DATE_PICKER_REQUEST_CODE, DATE_PICKER_RESPONSE, intent);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.date_picker_done_button) {
            // DatePicker.getMonth is zero-based like the monthOfYear that DatePickerDialog passes,
            // so both paths send the month in the same form.
            onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
                    mDatePicker.getDayOfMonth());
        }
    }

    private void setupDatePicker(DatePicker datePicker) {

        if (-1 != mMaxDate) {
            datePicker.setMaxDate(mMaxDate);
        }
        if (-1 != mMinDate) {
            datePicker.setMinDate(mMinDate);
        }
        datePicker.updateDate(mStartYear, mStartMonth, mStartDay);
    }
}
