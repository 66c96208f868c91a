/*
 * Collects three more registration answers (hair colour, height and ethnicity) through spinners
 * and saves them to the current user's profile when the add-photo button is tapped. Each choice is
 * held as a string key that is restored from the instance-state bundle, filled from the stored
 * profile when still null, used to preselect a spinner row, and updated by onItemSelected. The
 * height list depends on whether the user is metric or imperial, and onCreateView and
 * onItemSelected apply the same test so that positions line up. onAddPhotosButtonClicked commits
 * the keys in one Realm transaction and then notifies the host through
 * AboutScreen2FragmentListener.
 */
package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.JalderenEnum;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenUser;

import io.realm.Realm;

import java.util.List;

/**
 * Fragment for user to enter additional about them information about themselves.
 */
public class AboutScreen2Fragment extends BaseJalderenFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /*
     *  PRIVATE MEMBERS
     */

    private AboutScreen2FragmentListener mListener;

    /**
     * Null until a bundle value, a stored profile value or a spinner pick supplies one; heightKey
     * is a key into whichever height list matches the user's unit system.
     */
    private String hairColorKey;
    private String heightKey;
    private String ethnicityKey;

    /*
     *  SAVE INSTANCE STATE KEYS
     */
    private static final String HAIR_COLOR = "hair_color";
    private static final String HEIGHT = "height";
    private static final String ETHNICITY = "ethnicity";

    /*
     *  METHODS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation; a key saved as null comes back null and is later
        // refilled from the profile.
        if (savedInstanceState != null) {
            this.hairColorKey = savedInstanceState.getString(HAIR_COLOR);
            this.heightKey = savedInstanceState.getString(HEIGHT);
            this.ethnicityKey = savedInstanceState.getString(ETHNICITY);


        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keeps picks made on this screen across recreation, since nothing reaches the profile
        // before the add-photo button is tapped.
        savedInstanceState.putString(HAIR_COLOR, this.hairColorKey);
        savedInstanceState.putString(HEIGHT, this.heightKey);
        savedInstanceState.putString(ETHNICITY, this.ethnicityKey);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_about_screen2, container, false);

        final FragmentActivity activity = getActivity();

        JalderenUser user = JalderenUser.getCurrentUser(getActivity());


        if (this.hairColorKey == null) {
            this.hairColorKey = user.getUserProfile().getHairColor();
        }
        // hair color
        List<JalderenEnum> enums = JalderenEnumWrapper.loadEnumsForType(activity, JalderenEnumWrapper.JalderenEnumerations.HAIR_COLOR);
        int hairColour = JalderenEnumWrapper.getOrdinalForEnumKey(enums, this.hairColorKey);
        FragmentUtils.setupSpinnerFromLayout(activity, v.findViewById(R.id.hair_layout), R.string.hair, JalderenEnumWrapper.getEnumDisplayStrings(enums), R.id.hair_layout, this, hairColour);

        if (this.heightKey == null) {
            // The stored height is turned into a string so it can be matched against the keys of
            // the height list.
            this.heightKey = String.valueOf(user.getUserProfile().getHeight());
        }

        // height adjust depending on metric or imperial units
        List<JalderenEnum> heightEnums = JalderenEnumWrapper.loadEnumsForType(activity, JalderenUser.getUserIsMetric(user) ? JalderenEnumWrapper.JalderenEnumerations.HEIGHT_METRIC : JalderenEnumWrapper.JalderenEnumerations.HEIGHT_IMPERIAL);
        // Index of the key within heightEnums, used as the preselected row because the displayed
        // strings come from the same list.
        int height = JalderenEnumWrapper.getOrdinalForEnumKey(heightEnums, this.heightKey);
        FragmentUtils.setupSpinnerFromLayout(activity, v.findViewById(R.id.height_layout), R.string.height, JalderenEnumWrapper.getEnumDisplayStrings(heightEnums), R.id.height_layout, this, height);

        if (this.ethnicityKey == null) {
            this.ethnicityKey = user.getUserProfile().getEthnicity();
        }
        // ethnicity
        List<JalderenEnum> ethnicityEnums = JalderenEnumWrapper.loadEnumsForType(activity, JalderenEnumWrapper.JalderenEnumerations.ETHNICITY);
        int ethnicity = JalderenEnumWrapper.getOrdinalForEnumKey(ethnicityEnums, this.ethnicityKey);
        // Each layout id doubles as the tag that onItemSelected switches on.
        FragmentUtils.setupSpinnerFromLayout(activity, v.findViewById(R.id.ethnicity_layout), R.string.ethnicity, JalderenEnumWrapper.getEnumDisplayStrings(ethnicityEnums), R.id.ethnicity_layout, this, ethnicity);

        // The id add_photo_button is what onClick matches to start the save.
        Button nextStepButton = (Button) v.findViewById(R.id.add_photo_button);
        nextStepButton.setOnClickListener(this);

        // Record step on analytics
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.reg_step_three));

        return v;
    }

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
     * A host that does not implement the interface fails at attach, with its own description in
     * the message.
     */
    private void storeListener(Context context) {
        try {
            mListener = (AboutScreen2FragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AboutScreen2FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the add-photo handler neither saves nor navigates.
        mListener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                               long id) {
        if (view == null || view.getParent() == null) {
            // No view or parent to read the tag from, ignore.
            return;
        }

        // The tag comes from the selected row's parent and must be an Integer layout id; tags
        // matching no case fall through the switch.
        Object tag = ((View) view.getParent()).getTag();
        if (tag != null) {
            // The user is fetched here only to decide which height list applies.
            JalderenUser user = JalderenUser.getCurrentUser(getActivity());
            switch ((Integer) tag) {
                // hair color
                case R.id.hair_layout:
                    List<JalderenEnum> hairColorEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.HAIR_COLOR);
                    this.hairColorKey = hairColorEnums.get(position).getKey();
                    break;
                // height
                case R.id.height_layout:
                    // Same metric test as onCreateView, so position 0 here means the same entry as
                    // row 0 of the displayed list.
                    List<JalderenEnum> heightEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenUser.getUserIsMetric(user) ? JalderenEnumWrapper.JalderenEnumerations.HEIGHT_METRIC : JalderenEnumWrapper.JalderenEnumerations.HEIGHT_IMPERIAL);
                    this.heightKey = heightEnums.get(position).getKey();
                    break;
                // ethnicity
                case R.id.ethnicity_layout:
                    List<JalderenEnum> ethnicityEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.ETHNICITY);
                    this.ethnicityKey = ethnicityEnums.get(position).getKey();
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    @Override
    public void onClick(View v) {
        // Save user input if apt and go to next step
        switch (v.getId()) {
            case R.id.add_photo_button:
                onAddPhotosButtonClicked();
                break;
        }
    }

    private void onAddPhotosButtonClicked() {
        // Only the listener is checked; the saved keys are whatever the spinners last set, or the
        // profile-derived values if nothing was picked.
        if (mListener != null) {
            // Perform final save and take user on to next step
            Realm realm = Realm.getDefaultInstance();
            // The three setters run inside one transaction, and close releases the default
            // instance afterward.
            realm.beginTransaction();

            // get current user and save fields
            JalderenUser user = JalderenUser.getCurrentUser(getActivity().getApplicationContext());
            user.getUserProfile().setHairColor(hairColorKey);
            user.getUserProfile().setHeight(heightKey);
            user.getUserProfile().setEthnicity(ethnicityKey);

            realm.commitTransaction();
            realm.close();

            // Navigation happens only after the commit.
            mListener.onAddPhotosButtonSelected();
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
    public interface AboutScreen2FragmentListener {
        void onAddPhotosButtonSelected();
    }
}
