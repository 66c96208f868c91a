/*
 * Collects the first registration profile answers (three spinner choices, a show-age switch and
 * free text) and writes them to the current user's profile when the next-step button is tapped.
 * The three spinner selections are held in string key fields that survive recreation through the
 * instance-state bundle. onCreateView fills any still-null key from the stored profile and
 * preselects the matching spinner row, and onItemSelected overwrites a key whenever the user picks
 * a row. Nothing is persisted until onNextStepButtonClicked, which commits all five values in one
 * Realm transaction and then hands control to the host through AboutScreen1FragmentListener.
 */
package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.JalderenEnum;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenUser;

import io.realm.Realm;

import java.util.List;

/**
 * Fragment for user to enter basic about them information about themselves.
 */
public final class AboutScreen1Fragment extends BaseJalderenFragment implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /*
     *  PRIVATE MEMBERS
     */

    private AboutScreen1FragmentListener mListener;

    /**
     * A null key means no pick has been made on this screen yet, which makes onCreateView fall
     * back to the value stored in the profile.
     */
    private String lookingForKey = null;
    private String orientationKey = null;
    private String statusKey = null;

    /**
     * The switch and text field are not saved in the bundle; onCreateView resets them from the
     * profile and onNextStepButtonClicked reads them back at save time.
     */
    private SwitchCompat ageSwitch;
    private EditText aboutYouEditText;

    /*
     *  SAVE INSTANCE STATE KEYS
     */
    private static final String LOOKING_FOR = "looking_for_key";
    private static final String ORIENTATION = "orientation";
    private static final String STATUS = "status";

    /*
     *  METHODS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on a first creation. On recreation each getString returns what
        // onSaveInstanceState stored, including null when no pick had been made, so the profile
        // fallback in onCreateView still applies.
        if (savedInstanceState != null) {

            this.lookingForKey = savedInstanceState.getString(LOOKING_FOR);
            this.orientationKey = savedInstanceState.getString(ORIENTATION);
            this.statusKey = savedInstanceState.getString(STATUS);

        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        // Worked case: the user changes status and rotates the device. statusKey goes into the
        // bundle and onCreate restores it, so onCreateView skips the profile lookup because the
        // key is non-null and the spinner keeps the unsaved choice.
        savedInstanceState.putString(LOOKING_FOR, this.lookingForKey);
        savedInstanceState.putString(ORIENTATION, this.orientationKey);
        savedInstanceState.putString(STATUS, this.statusKey);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_about_screen1, container, false);

        final FragmentActivity activity = getActivity();
        //get current user
        JalderenUser user = JalderenUser.getCurrentUser(activity);

        // Fill from the profile only when neither a restored value nor an earlier pick exists, so
        // an in-progress choice is never replaced by the stored one.
        if (this.lookingForKey==null){
            this.lookingForKey = user.getUserProfile().getLookingFor();
        }
        // Looking For
        List<JalderenEnum> enums = JalderenEnumWrapper.loadEnumsForType(activity, JalderenEnumWrapper.JalderenEnumerations.LOOKING_FOR);
        // The ordinal is the index of lookingForKey in the loaded list, and the display strings
        // passed next are built from the same list, so that index is also the spinner row to
        // preselect.
        int selectedItem = JalderenEnumWrapper.getOrdinalForEnumKey(enums, lookingForKey);
        // The layout id is passed a second time as the tag value that onItemSelected later
        // switches on, and this fragment is registered as the item-selected listener.
        FragmentUtils.setupSpinnerFromLayout(activity, v.findViewById(R.id.looking_for_layout), R.string.looking_for, JalderenEnumWrapper.getEnumDisplayStrings(enums), R.id.looking_for_layout, this, selectedItem);

        if (this.orientationKey==null){
            this.orientationKey = user.getUserProfile().getOrientation();
        }
        // Sexual Identity
        enums = JalderenEnumWrapper.loadEnumsForType(activity, JalderenEnumWrapper.JalderenEnumerations.ORIENTATION);
        selectedItem = JalderenEnumWrapper.getOrdinalForEnumKey(enums, orientationKey);
        FragmentUtils.setupSpinnerFromLayout(activity, v.findViewById(R.id.sexual_identity_layout), R.string.sexual_identity, JalderenEnumWrapper.getEnumDisplayStrings(enums), R.id.sexual_identity_layout, this, selectedItem);

        if (this.statusKey==null){
            this.statusKey = user.getUserProfile().getStatus();
        }
        // Status
        enums = JalderenEnumWrapper.loadEnumsForType(activity, JalderenEnumWrapper.JalderenEnumerations.STATUS);
        selectedItem = JalderenEnumWrapper.getOrdinalForEnumKey(enums, statusKey);
        FragmentUtils.setupSpinnerFromLayout(activity, v.findViewById(R.id.status_layout), R.string.status, JalderenEnumWrapper.getEnumDisplayStrings(enums), R.id.status_layout, this, selectedItem);

        ageSwitch = (SwitchCompat) v.findViewById(R.id.age_switch);
        // setChecked runs before the listener is attached, so onCheckedChanged does not fire for
        // the stored value and the label stays as the layout sets it until the user toggles.
        ageSwitch.setChecked(user.getUserProfile().isShowAge());
        ageSwitch.setOnCheckedChangeListener(this);

        aboutYouEditText = (EditText) v.findViewById(R.id.about_you_edit_text);
        aboutYouEditText.setText(user.getUserProfile().getAboutYou());

        Button nextStepButton = (Button) v.findViewById(R.id.next_step_button);
        nextStepButton.setOnClickListener(this);

        // Record step on analytics
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.reg_step_two));

        return v;
    }

    /**
     * On a single attach the framework can call both overloads, which just assigns the listener
     * twice. The super call also stores the base listener, so the host must implement
     * BaseJalderenFragmentListener as well as AboutScreen1FragmentListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        storeListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        storeListener(context);
    }

    /**
     * The cast fails at attach time when the host lacks the interface, and is rethrown with the
     * host's description so the mismatch shows up immediately rather than on the first button tap.
     */
    private void storeListener(Context context) {
        try {
            mListener = (AboutScreen1FragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AboutScreen1FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, onNextStepButtonClicked neither saves nor navigates while
        // detached.
        mListener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                               long id) {
        if (view == null || view.getParent()==null){
            // No view or parent to read the tag from, ignore.
            return;
        }

        // The tag is read from the selected row's parent and cast to Integer, so a non-Integer tag
        // throws ClassCastException; tags matching none of the three layout ids are ignored.
        Object tag = ((View) view.getParent()).getTag();
        if (tag != null) {
            switch ((Integer) tag) {
                // Looking for
                case R.id.looking_for_layout:
                    // The list is reloaded in the same order used to build the spinner, so
                    // position maps straight to an entry; for example, picking the third row
                    // stores lookingForEnums.get(2).getKey().
                    List<JalderenEnum> lookingForEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.LOOKING_FOR);
                    lookingForKey = lookingForEnums.get(position).getKey();
                    break;
                // Sexual Identity
                case R.id.sexual_identity_layout:
                    List<JalderenEnum> orientationEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.ORIENTATION);
                    orientationKey = orientationEnums.get(position).getKey();
                    break;
                // Status
                case R.id.status_layout:
                    List<JalderenEnum> statusEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.STATUS);
                    statusKey = statusEnums.get(position).getKey();
                    break;
            }
        }
    }

    /**
     * Left empty, so the last chosen keys stay unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the label changes here; the checked state itself is read at save time.
        ageSwitch.setText(isChecked ? R.string.yes : R.string.no);
    }

    @Override
    public void onClick(View v) {
        // Save user input if apt and go to next step
        switch(v.getId()){
            case R.id.next_step_button:
                onNextStepButtonClicked();
                break;

        }
    }

    private void onNextStepButtonClicked() {
        Context context = getActivity();
        // Both are needed because the save uses the activity's application context and the result
        // is forwarded to the host.
        if (mListener != null && context != null) {

            // Hide keyboard if visible
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the text field's window token so the keyboard is dismissed before the host
            // moves on.
            imm.hideSoftInputFromWindow(aboutYouEditText.getWindowToken(), 0);

            // Perform final save and take user on to next step
            Realm realm = Realm.getDefaultInstance();
            // All five setters run between begin and commit so the profile changes land in one
            // transaction; close then releases the instance taken from getDefaultInstance.
            realm.beginTransaction();

            // get user and save fields
            JalderenUser user = JalderenUser.getCurrentUser(getActivity().getApplicationContext());
            user.getUserProfile().setLookingFor(lookingForKey);
            user.getUserProfile().setOrientation(orientationKey);
            user.getUserProfile().setStatus(statusKey);
            user.getUserProfile().setShowAge(ageSwitch.isChecked());
            // Surrounding whitespace is dropped, so "  hi  " is saved as "hi" and an all-space
            // entry as an empty string.
            user.getUserProfile().setAboutYou(aboutYouEditText.getText().toString().trim());

            realm.commitTransaction();
            realm.close();

            // Called only after the commit, so the next step sees the saved profile.
            mListener.onNextStepSelected();
        }
    }

    /*
     *  INNER INTERFACES
     */

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface AboutScreen1FragmentListener {
        void onNextStepSelected();
    }
}
