/*
 * Lets the current user edit the about-you text of their profile and send it to the server.
 * onCreateView binds the views, fills the edit text from the locally saved current user, and wires
 * the button to sendUpdatedAboutYou. That method shows a blocking progress bar and calls
 * UserProfileManager.editUserProfile with a request from FragmentUtils.createEditRequest that
 * carries the new text. On success the returned user replaces the saved one and a toast confirms;
 * on error a dialog shows the server's status message; both paths hide the progress bar first.
 */
package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.EditUserProfileCallback;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.view.JalderenButton;
import com.jalderen.jalderen.view.JalderenEditText;

/** This fragment displays an interface so the user can update their bio (about you section).  */
public class EditBioFragment extends BaseJalderenFragment{

    @BindView(R.id.edit_bio_button) JalderenButton mBioUpdateButton;
    @BindView(R.id.about_you_edit_text) JalderenEditText updateAboutEditText;

    View mView;

    public static EditBioFragment newInstance(){
        return new EditBioFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_edit_bio, container, false);

        ButterKnife.bind(this, mView);

        setUpUpdateButton();

        initializeEditText();

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.edit_bio_analytics));

        return mView;
    }

    private void setUpUpdateButton(){
        mBioUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUpdatedAboutYou();
            }
        });
    }

    private void initializeEditText(){
        // Starts from the locally saved user, which the success callback overwrites, so reopening
        // the screen after a save shows the saved text.
        JalderenUser user = JalderenUser.getCurrentUser(getContext().getApplicationContext());

        updateAboutEditText.setText(user.getUserProfile().getAboutYou());
    }

    private void sendUpdatedAboutYou(){
        // The screen stays blocked until one of the two callbacks below hides the bar again.
        showBlockingProgressBar();

        // The answer can come after the screen is left, so the callbacks use the application
        // context, not the fragment's.
        final Context context = getContext().getApplicationContext();
        UserProfileManager.editUserProfile(context,
                                           FragmentUtils.createEditRequest(getContext())
                                                   .setAboutYou(updateAboutEditText.getText().toString()),
                                           new EditUserProfileCallback() {
            @Override
            public void onEditUserProfileSuccess(UserResponse response) {
                hideBlockingProgressBar();

                // Saves the user the server returned rather than the typed text, so the local copy
                // matches what the server accepted.
                JalderenUser.saveCurrentUserToDatabase(context, response.getUser());

                Toast.makeText(context, R.string.bio_update_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEditUserProfileError(JalderenWebServiceError error) {
                hideBlockingProgressBar();

                // The title comes from resources and the message from the server's error.
                showErrorDialog(context.getString(R.string.error), error.getStatusMessage());
            }
        });
    }
}
