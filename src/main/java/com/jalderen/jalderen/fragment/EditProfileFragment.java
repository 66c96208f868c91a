/*
 * Shows the user's profile as one spinner row per attribute, plus a show-age switch, and sends the
 * chosen values to the server. The flow is onCreateView, which binds the rows, then
 * configureEdits, which fills each spinner from the stored current user and seeds the matching key
 * field. After that, onItemSelected overwrites a key field whenever its spinner changes, and the
 * update button builds a request from those fields through createEditRequest. On success the
 * returned user is saved locally and the rows are rebuilt from it. Height is the exception: it is
 * kept as a spinner position and converted to inches only when the request is built.
 */
package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.EditUserProfileCallback;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.request.RequestEditProfile;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.JalderenEnum;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.view.JalderenSwitch;

import java.util.List;

/**
 * Fragment that displays user's editable profile information.
 */
public class EditProfileFragment extends BaseJalderenFragment implements AdapterView.OnItemSelectedListener {

    // Lowest heights in the height spinners, added to the selected position
    public static final int MIN_HEIGHT_CENTIMETERS = 90;
    /**
     * With imperial units, spinner position p stands for 35 + p inches, so position 30 is sent as
     * 65.
     */
    public static final int MIN_HEIGHT_INCHES = 35;

    // keys for various enums
    String lookingForKey = "";
    String statusKey = "";
    String hairColorKey = "";
    String ethnicityKey = "";
    String identityKey = "";
    String genderKey = "";
    int heightKey; // unlike the others, height is stored as an ordinal, not a String

    // Rows holding the editable profile fields
    @BindView(R.id.looking_for_edit) LinearLayout lookingForEdit;
    @BindView(R.id.identity_edit) LinearLayout identityEdit;
    @BindView(R.id.status_edit) LinearLayout statusEdit;
    @BindView(R.id.show_age_switch) LinearLayout showAgeSwitch;
    @BindView(R.id.hair_color_edit) LinearLayout hairColorEdit;
    @BindView(R.id.ethnicity_edit) LinearLayout ethnicityEdit;
    @BindView(R.id.height_edit) LinearLayout heightEdit;
    @BindView(R.id.gender_edit) LinearLayout genderEdit;


    // Root view of the fragment
    View mView;
    @BindView(R.id.update_profile_button) Button updateProfileButton;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager attaches the returned
        // root itself.
        mView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Binding must come before configureEdits and setUpShowAgeSwitch, since both read the
        // bound row fields and would hit nulls otherwise.
        ButterKnife.bind(this, mView);
        configureEdits();
        setUpShowAgeSwitch();
        setUpUpdateButton();

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.edit_profile_screen));

        return mView;
    }

    /**
     * Fills each spinner with the values of its enum type and selects the current user's value.
     */
    private void configureEdits() {

        // This one user snapshot supplies the initial value for every row, so each spinner and its
        // key field start out matching stored data.
        final JalderenUser currentUser = JalderenUser
                .getCurrentUser(getContext().getApplicationContext());

        // looking for
        List<JalderenEnum> jalderenEnums = JalderenEnumWrapper
                .loadEnumsForType(getContext().getApplicationContext(),
                        JalderenEnumWrapper.JalderenEnumerations.LOOKING_FOR);
        // The same index is used three times: as the spinner's initial selection, and to read the
        // key back into lookingForKey below. That way an untouched spinner still sends the value
        // it shows.
        int indexOfEnum = JalderenEnumWrapper.getOrdinalForEnumKey(jalderenEnums,
                currentUser.getUserProfile().getLookingFor());
        String[] spinnerArray = JalderenEnumWrapper.getEnumDisplayStrings(jalderenEnums);
        FragmentUtils.setupSpinnerFromLayout(
                getContext().getApplicationContext(), lookingForEdit,
                R.string.looking_for, spinnerArray,
                R.id.looking_for_edit, this, indexOfEnum);
        // Seeding the key here matters because onItemSelected only fires on a selection. A save
        // without any change would otherwise send an empty string.
        lookingForKey = jalderenEnums.get(indexOfEnum).getKey();

        // orientation
        jalderenEnums = JalderenEnumWrapper
                .loadEnumsForType(getContext().getApplicationContext(),
                        JalderenEnumWrapper.JalderenEnumerations.ORIENTATION);
        indexOfEnum = JalderenEnumWrapper.getOrdinalForEnumKey(jalderenEnums,
                currentUser.getUserProfile().getOrientation());
        spinnerArray = JalderenEnumWrapper
                .getEnumDisplayStrings(jalderenEnums);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(),
                identityEdit, R.string.sexual_identity, spinnerArray, R.id.identity_edit, this,
                indexOfEnum);
        identityKey = jalderenEnums.get(indexOfEnum).getKey();

        // status
        jalderenEnums = JalderenEnumWrapper
                .loadEnumsForType(getContext().getApplicationContext(),
                        JalderenEnumWrapper.JalderenEnumerations.STATUS);
        indexOfEnum = JalderenEnumWrapper.getOrdinalForEnumKey(jalderenEnums,
                currentUser.getUserProfile().getStatus());
        spinnerArray = JalderenEnumWrapper
                .getEnumDisplayStrings(jalderenEnums);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(),
                statusEdit, R.string.status, spinnerArray, R.id.status_edit, this, indexOfEnum);
        statusKey = jalderenEnums.get(indexOfEnum).getKey();

        // hair color
        jalderenEnums = JalderenEnumWrapper
                .loadEnumsForType(getContext().getApplicationContext(),
                        JalderenEnumWrapper.JalderenEnumerations.HAIR_COLOR);
        indexOfEnum = JalderenEnumWrapper.getOrdinalForEnumKey(jalderenEnums,
                currentUser.getUserProfile().getHairColor());
        spinnerArray = JalderenEnumWrapper
                .getEnumDisplayStrings(jalderenEnums);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(),
                hairColorEdit, R.string.hair_color, spinnerArray, R.id.hair_color_edit, this,
                indexOfEnum);
        hairColorKey = jalderenEnums.get(indexOfEnum).getKey();

        // ethnicity
        jalderenEnums = JalderenEnumWrapper
                .loadEnumsForType(getContext().getApplicationContext(),
                        JalderenEnumWrapper.JalderenEnumerations.ETHNICITY);
        indexOfEnum = JalderenEnumWrapper.getOrdinalForEnumKey(jalderenEnums,
                currentUser.getUserProfile().getEthnicity());
        spinnerArray = JalderenEnumWrapper
                .getEnumDisplayStrings(jalderenEnums);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(),
                ethnicityEdit, R.string.ethnicity, spinnerArray, R.id.ethnicity_edit, this,
                indexOfEnum);
        ethnicityKey = jalderenEnums.get(indexOfEnum).getKey();

        // gender
        jalderenEnums = JalderenEnumWrapper
                .loadEnumsForType(getContext().getApplicationContext(),
                        JalderenEnumWrapper.JalderenEnumerations.GENDER);
        indexOfEnum = JalderenEnumWrapper.getOrdinalForEnumKey(jalderenEnums,
                currentUser.getUserProfile().getGender());
        spinnerArray = JalderenEnumWrapper
                .getEnumDisplayStrings(jalderenEnums);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(),
                genderEdit, R.string.gender, spinnerArray, R.id.gender_edit, this, indexOfEnum);
        genderKey = jalderenEnums.get(indexOfEnum).getKey();

        // height
        jalderenEnums = JalderenEnumWrapper
                .loadEnumsForType(getContext().getApplicationContext(),
                        JalderenUser.getUserIsMetric(JalderenUser
                                .getCurrentUser(getContext().getApplicationContext())) ?
                                JalderenEnumWrapper.JalderenEnumerations.HEIGHT_METRIC :
                                JalderenEnumWrapper.JalderenEnumerations.HEIGHT_IMPERIAL);
        // The height options come from the metric or imperial list, so this index is a position in
        // the user's own units.
        indexOfEnum = JalderenEnumWrapper.getOrdinalForEnumKey(jalderenEnums,
                currentUser.getUserProfile().getHeight());
        spinnerArray = JalderenEnumWrapper
                .getEnumDisplayStrings(jalderenEnums);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(),
                heightEdit, R.string.height, spinnerArray, R.id.height_edit, this, indexOfEnum);
        // Only the position is kept; createEditRequest turns it into inches using the same unit
        // choice made above.
        heightKey = indexOfEnum;
    }

    private void setUpUpdateButton() {
        updateProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar stays up until one of the two callbacks below hides it.
                showBlockingProgressBar();
                // The answer can come after the screen is left, so the callbacks save with the
                // application context.
                final Context context = getContext().getApplicationContext();
                // The request is built at click time, so it carries whatever the key fields and
                // switch hold at that moment.
                UserProfileManager.editUserProfile(
                        context,
                        createEditRequest(),
                        new EditUserProfileCallback() {

                            @Override
                            public void onEditUserProfileSuccess(UserResponse user) {
                                hideBlockingProgressBar();
                                // Saving uses the captured application context, so the returned
                                // user is stored even if the fragment has been detached.
                                JalderenUser.saveCurrentUserToDatabase(context, user.getUser());
                                // The rows are left alone once the screen is gone.
                                if (getContext() == null) {
                                    return;
                                }
                                // Rebuilding the rows reseeds every spinner and key field from the
                                // saved user, so the screen shows the server's accepted values.
                                configureEdits();
                                setUpShowAgeSwitch();
                                Toast.makeText(getContext(), R.string.profile_update_success,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onEditUserProfileError(JalderenWebServiceError error) {
                                hideBlockingProgressBar();
                                // The title comes from the captured context rather than the
                                // fragment, and the body is the server's status message.
                                showErrorDialog(
                                        context.getString(R.string.error),
                                        error.getStatusMessage());
                            }
                        });
            }
        });
    }

    /**
     * Only the initial checked state is set here; the switch is read back directly in
     * createEditRequest rather than tracked in a field.
     */
    private void setUpShowAgeSwitch() {
        TextView switchText =
                (TextView) showAgeSwitch.findViewById(R.id.switch_text_view);
        switchText.setText(getString(R.string.show_age));
        JalderenSwitch ageSwitch =
                (JalderenSwitch) showAgeSwitch.findViewById(R.id.switch_in_row);
        ageSwitch.setChecked(JalderenUser
                .getCurrentUser(getContext().getApplicationContext())
                .getUserProfile().isShowAge());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null selected view, or one without a parent, leaves nothing to read a tag from, so the
        // event is ignored.
        if (view == null || view.getParent() == null) {
            return;
        }

        // verify the parent has a tag
        Object tag = ((View) view.getParent()).getTag();
        // The tag on the selected item's parent is compared against the row ids below; an untagged
        // parent changes no key.
        if (tag == null) {
            return;
        }

        // store the key of the selected enum for the tagged row
        switch ((int) tag) {
            // Each case reloads its enum list and takes the key at the selected position. This
            // relies on the list order matching the spinner order, which holds because
            // configureEdits built each spinner from the same loadEnumsForType list.
            case R.id.looking_for_edit:
                lookingForKey = JalderenEnumWrapper
                        .loadEnumsForType(getActivity(),
                                JalderenEnumWrapper.JalderenEnumerations.LOOKING_FOR)
                        .get(position).getKey();
                break;
            case R.id.identity_edit:
                identityKey = JalderenEnumWrapper
                        .loadEnumsForType(getActivity(),
                                JalderenEnumWrapper.JalderenEnumerations.ORIENTATION)
                        .get(position).getKey();
                break;
            case R.id.status_edit:
                statusKey = JalderenEnumWrapper
                        .loadEnumsForType(getActivity(),
                                JalderenEnumWrapper.JalderenEnumerations.STATUS)
                        .get(position).getKey();
                break;
            case R.id.hair_color_edit:
                hairColorKey = JalderenEnumWrapper
                        .loadEnumsForType(getActivity(),
                                JalderenEnumWrapper.JalderenEnumerations.HAIR_COLOR)
                        .get(position).getKey();
                break;
            case R.id.ethnicity_edit:
                ethnicityKey = JalderenEnumWrapper
                        .loadEnumsForType(getActivity(),
                                JalderenEnumWrapper.JalderenEnumerations.ETHNICITY)
                        .get(position).getKey();
                break;
            case R.id.gender_edit:
                genderKey = JalderenEnumWrapper
                        .loadEnumsForType(getActivity(),
                                JalderenEnumWrapper.JalderenEnumerations.GENDER)
                        .get(position).getKey();
                break;
            case R.id.height_edit:
                // Height keeps the raw position, mirroring configureEdits.
                heightKey = position;
                break;
            default:
                break;
        }
    }

    /**
     * With nothing selected, the previous key is left in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Starts from the stored profile, then overrides the six enum keys, the height and the
     * show-age flag with the screen's current values.
     */
    private RequestEditProfile createEditRequest() {
        RequestEditProfile request = new RequestEditProfile(getContext().getApplicationContext())
                .setProfile(JalderenUser.getCurrentUser(getContext().getApplicationContext())
                        .getUserProfile())
                .setLookingFor(lookingForKey)
                .setOrientation(identityKey)
                .setStatus(statusKey)
                .setHairColor(hairColorKey)
                .setEthnicity(ethnicityKey)
                .setGender(genderKey);
        // height is a bit tricky.  the spinner is in the user's own system,
        // but the request always takes the height in inches
        // so here, the spinner ordinal is read, then converted depending on the user's system
        // it is also zero-indexed, so it must be offset by the lowest height
        if (heightKey != 0) {
            // Worked example: metric position 80 gives 90 + 80 = 170 cm, and 170 / 2.54 sends
            // about 66.93 as a decimal string. Imperial position 30 sends "65".
            boolean userIsMetric = JalderenUser.getUserIsMetric(JalderenUser
                    .getCurrentUser(getContext().getApplicationContext()));
            int offsetHeight = userIsMetric ? MIN_HEIGHT_CENTIMETERS : MIN_HEIGHT_INCHES;
            if (userIsMetric) {
                double converted = (offsetHeight + heightKey) / 2.54;
                request.setHeight(Double.toString(converted));
            } else {
                request.setHeight(Integer.toString(offsetHeight + heightKey));
            }
        } else {
            // Position 0 takes this branch, so "0" is sent rather than the lowest height.
            request.setHeight(Integer.toString(heightKey));
        }
        request.setShowAge(((JalderenSwitch) showAgeSwitch.findViewById(R.id.switch_in_row))
                .isChecked());
        return request;
    }
}
