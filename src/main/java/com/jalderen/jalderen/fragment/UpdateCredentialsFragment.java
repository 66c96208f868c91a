/*
 * Lets the signed-in user edit their name, nickname, email, birthday, units and email-notification
 * setting, saving the changes locally and then to the server. onCreateView binds the views, fills
 * them from the current JalderenUser and wires their listeners. The birthday row opens a date
 * picker, whose result comes back through onActivityResult into currentBirthday. Each edit to the
 * nickname clears isNickNameAvaliable until a server check for that exact text answers. The update
 * button runs validateData, which calls sendUpdateCredentials only when every field is filled, the
 * nickname flag is true and a network is present.
 */
package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.EditUserCallback;
import com.jalderen.jalderen.api.callback.ICheckNickNameCallback;
import com.jalderen.jalderen.api.manager.AuthManager;
import com.jalderen.jalderen.api.manager.UsersManager;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.view.JalderenSwitch;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateCredentialsFragment extends BaseJalderenFragment{
    /**
     * Root view inflated in onCreateView; ButterKnife binds the annotated fields below against it.
     */
    View mView;
    @BindView(R.id.name_edit_text)
    EditText mNameEditText;
    @BindView(R.id.user_name_edit_text)
    EditText mUserNameEditText;
    @BindView(R.id.email_edit_text)
    EditText mEmailEditText;
    @BindView(R.id.birth_date_text_view)
    TextView mBirthDateTextView;
    @BindView(R.id.update_credentials_button)
    Button mUpdateCredentialsButton;
    @BindView(R.id.units_switch_row)
    LinearLayout mUnitsSwitchRow;
    @BindView(R.id.email_switch_row)
    LinearLayout mEmailSwitchRow;
    /**
     * Looked up by hand in setUpUnitsSwitch rather than bound; checked means metric units.
     */
    JalderenSwitch mUnitsSwitch;
    private JalderenSwitch mEmailSwitch;
    /**
     * Starts true so an untouched nickname can be saved. Any edit sets it false, and only a
     * matching successful check sets it back to true.
     */
    Boolean isNickNameAvaliable = true;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat inputDateFormat;
    /**
     * Birthday to save. It stays null until a date is picked or the update button parses the
     * stored one, and sendUpdateCredentials writes a birthday only when it is non-null.
     */
    private Date currentBirthday = null;

    public UpdateCredentialsFragment() {}

    public static UpdateCredentialsFragment newInstance() {
        return new UpdateCredentialsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Birthdays are shown as MM/dd/yyyy and kept in the user record, and sent, as yyyy-MM-dd.
        // Example: "1990-05-12" is shown as "05/12/1990".
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_update_credentials, container, false);
        // Binding must come before the initialize calls, because they read the bound fields, which
        // would otherwise still be null.
        ButterKnife.bind(this, mView);
        initializeEditTexts();
        initializeTextView();
        setUpUpdateButton();
        setUpUnitsSwitch();
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.update_cred_screen));
        return mView;
    }
    private void setUpUnitsSwitch() {
        ((TextView)mUnitsSwitchRow.findViewById(R.id.switch_text_view)).setText(R.string.units_title_case);
        mUnitsSwitchRow.findViewById(R.id.switch_label).setVisibility(View.VISIBLE);
        // The row holds a generic switch layout, so its title, label and switch are found by ID
        // inside it.
        mUnitsSwitch = (JalderenSwitch)mUnitsSwitchRow.findViewById(R.id.switch_in_row);
        mUnitsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setUnitsLabel(checked);
            }
        });
        // setChecked notifies the listener only when the state actually changes, so the next line
        // sets the label for the case where the state stays the same.
        mUnitsSwitch.setChecked(JalderenUser.getUserIsMetric(JalderenUser.getCurrentUser(getContext().getApplicationContext())));
        setUnitsLabel(mUnitsSwitch.isChecked());

        mEmailSwitch = (JalderenSwitch) mEmailSwitchRow.findViewById(R.id.email_switch_in_row);
        int emailNotificationStatus = JalderenUser.getCurrentUser(getContext().getApplicationContext()).getEmailNotificationStatus();
        // Any nonzero stored status counts as on. The listener is attached afterwards, so the
        // label is set explicitly here.
        mEmailSwitch.setChecked(emailNotificationStatus != 0);
        setEmailLable(mEmailSwitch.isChecked());
        mEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setEmailLable(b);
            }
        });
    }
    private void setUnitsLabel(boolean metric) {
        if (metric) {
            ((TextView)mUnitsSwitchRow.findViewById(R.id.switch_label)).setText(R.string.metric_title_case);
        } else {
            ((TextView)mUnitsSwitchRow.findViewById(R.id.switch_label)).setText(R.string.imperial_title_case);
        }
    }

    private void setEmailLable(boolean checked) {
        if (checked) {
            ((TextView)mEmailSwitchRow.findViewById(R.id.email_switch_label)).setText(R.string.text_on);
        } else {
            ((TextView)mEmailSwitchRow.findViewById(R.id.email_switch_label)).setText(R.string.text_off);
        }
    }

    private void setUpUpdateButton() {
        mUpdateCredentialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picked date, this falls back to the stored yyyy-MM-dd birthday. A parse
                // failure leaves it null, so validateData reports birthday_invalid; once set, the
                // value is reused on later clicks.
                if (currentBirthday == null) {
                    try {
                        currentBirthday = inputDateFormat.parse(
                                JalderenUser.getCurrentUser(getContext().getApplicationContext()).getDateOfBirth()
                        );
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                validateData(mEmailEditText.getText().toString(),mNameEditText.getText().toString(),
                        mUserNameEditText.getText().toString(), currentBirthday);
            }
        });
    }

    private void initializeTextView() {
        Date date;
        try {
            // A parse failure only affects the displayed text: today's date is shown, but
            // currentBirthday stays null.
            date = inputDateFormat.parse(JalderenUser.getCurrentUser(getContext().getApplicationContext()).getDateOfBirth());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date(System.currentTimeMillis()); // just use today
        }

        mBirthDateTextView.setText(dateFormat.format(date));
        mBirthDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBirthdayClicked();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code must match the one passed to setTargetFragment in onBirthdayClicked.
        // Only DATE_PICKER_RESPONSE is handled; any other result leaves the birthday unchanged.
        if (DatePickerDialogFragment.DATE_PICKER_REQUEST_CODE == requestCode) {
            if (DatePickerDialogFragment.DATE_PICKER_RESPONSE == resultCode) {
                // get the relevant data back from the dialog fragment
                onDateSelected(intent.getIntExtra(DatePickerDialogFragment.INTENT_YEAR, 0),
                        intent.getIntExtra(DatePickerDialogFragment.INTENT_MONTH, 0),
                        intent.getIntExtra(DatePickerDialogFragment.INTENT_DAY, 0));
            }
        }
    }

    /**
     * monthOfYear is zero-based, as Calendar expects. For example, (1990, 4, 12) gives May 12,
     * which is shown as "05/12/1990". The time-of-day fields keep the current time, but the
     * formats ignore them.
     */
    public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        currentBirthday = c.getTime();
        mBirthDateTextView.setText(dateFormat.format(currentBirthday));
    }

    private void initializeEditTexts() {
        JalderenUser user = JalderenUser.getCurrentUser(getContext().getApplicationContext());
        mUserNameEditText.setText(user.getUserName());
        mNameEditText.setText(user.getName());
        mEmailEditText.setText(user.getEmail());
        mUserNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(final Editable editable) {
                // Each change blocks saving until the check for this exact text reports the name
                // as available.
                isNickNameAvaliable = false;
                // An empty field triggers no check and leaves the flag false; validateData rejects
                // an empty username first anyway.
                if (editable.length() > 0) {
                    // Trimmed here and again in the callback, so surrounding spaces do not make an
                    // answer look stale.
                    final String nickname = editable.toString().trim();
                    AuthManager.checkNickname(nickname, getContext(), new ICheckNickNameCallback() {
                        @Override
                        public void onResult(Boolean isAvaliable) {
                            // An answer for an earlier text is stale once the name has changed.
                            if (!nickname.equals(mUserNameEditText.getText().toString().trim())) {
                                return;
                            }
                            isNickNameAvaliable = isAvaliable;
                            if(isNickNameAvaliable){
                                mUserNameEditText.setError(null);
                            } else {
                                mUserNameEditText.setError("this nickname is already in use by another account, please choose another");
                            }
                        }
                    });
                } else {
                    mUserNameEditText.setError(null);
                }
            }
        });
    }

    /**
     * The picker opens on the stored birthday, or today if that fails to parse, not on
     * currentBirthday.
     */
    private void onBirthdayClicked() {
        Calendar calendar = Calendar.getInstance();
        Date userDate;
        try {
            userDate = inputDateFormat.parse(
                    JalderenUser.getCurrentUser(getContext().getApplicationContext()).getDateOfBirth()
            );
        } catch (ParseException e) {
            e.printStackTrace();
            userDate = new Date(System.currentTimeMillis()); // set to today
        }
        if (userDate != null) {
            calendar.setTime(userDate);
        }

        // Day, month and year are passed in that order, with the month zero-based as Calendar
        // returns it.
        DatePickerDialogFragment df = DatePickerDialogFragment.newInstance(
                System.currentTimeMillis(),
                -1L,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR)
        );
        // The target fragment and request code route the picker's result into this fragment's
        // onActivityResult.
        df.setTargetFragment(this, DatePickerDialogFragment.DATE_PICKER_REQUEST_CODE);
        df.show(getActivity().getSupportFragmentManager(), "fragment_date_picker");
    }

    /**
     * Copies the form into the current user and sends it. The local record is committed before the
     * request, so it keeps the edits even if the server call fails.
     */
    private void sendUpdateCredentials() {
        JalderenUser user = JalderenUser.getCurrentUser(getContext().getApplicationContext());

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only a picked or parsed date is written; otherwise the stored birthday stays as it is.
        if (currentBirthday != null) {
            user.setDateOfBirth(inputDateFormat.format(currentBirthday));
        }
        user.setName(mNameEditText.getText().toString());
        user.setEmail(mEmailEditText.getText().toString());
        user.setUserName(mUserNameEditText.getText().toString());
        // Units are stored as the upper-cased text of either the metric resource or the
        // imperial_title_case resource.
        user.setUnits(getString(mUnitsSwitch.isChecked() ? R.string.metric:R.string.imperial_title_case).toUpperCase());
        // The switch maps to 1 for on and 0 for off, matching the nonzero test used when loading.
        user.setEmailNotificationStatus(mEmailSwitch.isChecked() ? 1 : 0);
        realm.commitTransaction();
        realm.close();

        // Both callbacks hide the progress bar, so it never stays up after a reply.
        showBlockingProgressBar();
        // The answer can come after the screen is left, so the callbacks use the application
        // context, not the fragment's.
        final Context context = getContext().getApplicationContext();
        UsersManager.editUser(user, new EditUserCallback() {
            @Override
            public void onEditUserSuccess(UserResponse response) {
                hideBlockingProgressBar();
                // On success, the server's copy of the user replaces the stored one.
                JalderenUser.saveCurrentUserToDatabase(context, response.getUser());
                Toast.makeText(context, R.string.cred_update_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEditUserError(JalderenWebServiceError error) {
                hideBlockingProgressBar();
                showErrorDialog(context.getString(R.string.error), error.getStatusMessage());
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its message and stops. An unavailable or
     * still-pending nickname returns with no dialog, so the field's error text, if set, is the
     * only sign.
     */
    private void validateData(String email, String name, String username, Date birthdate) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity; returning here avoids the dialogs and the network
        // check, which need it.
        if (activity == null) {
            return;
        }
        if (email.trim().length() == 0) {
            showError(R.string.email_invalid);
            return;
        }
        if (name.trim().length() == 0) {
            showError(R.string.name_invalid);
            return;
        }
        if (username.trim().length() == 0) {
            showError(R.string.username_invalid);
            return;
        }
        if (birthdate == null) {
            showError(R.string.birthday_invalid);
            return;
        }
        if (!isNickNameAvaliable) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(activity)) {
            sendUpdateCredentials();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Shows a dialog with the generic error title and the given message resource.
     */
    private void showError(int stringResId) {
        showErrorDialog(getString(R.string.error), getString(stringResId));
    }
}
