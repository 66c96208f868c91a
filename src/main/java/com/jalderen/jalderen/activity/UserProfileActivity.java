/*
 * Routes every profile screen through one fragment container, choosing the starting fragment from
 * the intent mode and pushing each sub-screen onto the back stack with showSubScreen. Fragments
 * reach the activity only through the callback interfaces, which onAttachFragment wires on every
 * attach, including after recreation. In the own-profile mode a back stack listener restores the
 * title and clears the photo subtitle whenever the stack empties. Photo editing is split: the base
 * class delivers camera and gallery results, while this class adds the Facebook source and
 * forwards swap and delete requests to the attached photo screen.
 */
package com.jalderen.jalderen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.facebook.login.LoginManager;
import com.pushwoosh.Pushwoosh;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.fragment.CurrentUserProfileFragment;
import com.jalderen.jalderen.fragment.EditBioFragment;
import com.jalderen.jalderen.fragment.EditProfileFragment;
import com.jalderen.jalderen.fragment.HideDeleteFragment;
import com.jalderen.jalderen.fragment.PhotoChangeFragment;
import com.jalderen.jalderen.fragment.PhotoPickFragment;
import com.jalderen.jalderen.fragment.ProfileFragment;
import com.jalderen.jalderen.fragment.ProfilePhotosFragment;
import com.jalderen.jalderen.fragment.UpdateCredentialsFragment;
import com.jalderen.jalderen.fragment.callback.CurrentProfileCallback;
import com.jalderen.jalderen.fragment.callback.GoToUserMessages;
import com.jalderen.jalderen.fragment.callback.HideDeleteCallback;
import com.jalderen.jalderen.fragment.callback.OnImageIndexChanged;
import com.jalderen.jalderen.model.JalderenUser;

import java.util.List;

/**
 * Profile screens. In "profile_view" mode it shows the profile of the user "view_id" (named
 * "user_name"), its photos, and opens the conversation with that user. In "current_user_profile"
 * mode it lists the actions on the current user's own profile and opens the screen for each.
 */
public class UserProfileActivity extends BaseJalderenActivity implements
        OnImageIndexChanged,
        GoToUserMessages,
        CurrentProfileCallback,
        HideDeleteCallback,
        PhotoChangeFragment.PhotoChangeFragmentInteractionListener,
        PhotoPickFragment.OnPhotoSwapListener,
        PhotoPickFragment.OnPhotoDeleteListener {

    /**
     * ConnectionActivity builds this activity's intent with its own copies of these mode and key
     * strings, so both copies must stay equal.
     */
    private static final String MODE_EXTRA = "mode";
    private static final String PROFILE_VIEW_MODE = "profile_view";
    private static final String USER_PROFILE_EDIT_MODE = "current_user_profile";
    private static final String VIEW_ID_EXTRA = "view_id";
    private static final String USER_NAME_EXTRA = "user_name";

    /**
     * Set only in onAttachFragment when the photo screen attaches; swap and delete requests that
     * arrive while it is still null are ignored.
     */
    PhotoChangeFragment mPhotoChangeFragment;
    /**
     * Read from the intent once; it titles the profile view and becomes the conversation title in
     * onMessagingSelected, and is null when the extra is absent.
     */
    String mUserName;
    private CharSequence mDefaultTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geolocation);
        mDefaultTitle = getTitle();
        mUserName = getIntent().getStringExtra(USER_NAME_EXTRA);
        // Any other mode value, including none, falls through to the current user's action list.
        final boolean profileView = PROFILE_VIEW_MODE.equals(getIntent().getStringExtra(MODE_EXTRA));

        if (profileView) {
            if (mUserName != null) {
                setTitle(mUserName);
            }
        } else {
            // Back on the action list, the title and photo index of my own profile are removed.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Each sub-screen is added with addToBackStack, so a count of zero means only
                    // the action list is left.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        setTitle(mDefaultTitle);
                        setToolbarSubtitle(null);
                    }
                }
            });
        }

        // On recreation the fragment manager restores the shown fragments.
        if (savedInstanceState != null) {
            // The fragment manager does not restore the title and listener set above, so they come
            // before this return and run on every creation.
            return;
        }

        if (profileView) {
            ProfileFragment profileFragment = ProfileFragment.newInstance();
            // An absent view_id extra is read as 0.
            profileFragment.addViewId(getIntent().getIntExtra(VIEW_ID_EXTRA, 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, profileFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CurrentUserProfileFragment.newInstance()).commit();
        }
    }

    /**
     * Callbacks are set here, so fragments restored after recreation get them too. The photo
     * screen is put in edit mode here because that must happen before its onCreate.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).addToolbarCallback(this);
            ((ProfileFragment) fragment).addMessageCallback(this);
        } else if (fragment instanceof ProfilePhotosFragment) {
            ((ProfilePhotosFragment) fragment).addToolbarCallback(this);
        } else if (fragment instanceof CurrentUserProfileFragment) {
            ((CurrentUserProfileFragment) fragment).addCurrentProfileCallback(this);
        } else if (fragment instanceof HideDeleteFragment) {
            ((HideDeleteFragment) fragment).setCallback(this);
        } else if (fragment instanceof PhotoChangeFragment) {
            mPhotoChangeFragment = (PhotoChangeFragment) fragment;
            mPhotoChangeFragment.setEditMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook photo arrives as a file Uri and is delivered once the activity is resumed.
        if (FacebookPicturePickingActivity.FACEBOOK_REQUEST_CODE == requestCode && data != null) {
            // onActivityResult runs before the activity is resumed, so delivery is left to
            // onPostResume in the base class, which runs this once and clears it. The listener is
            // looked up when the runnable runs, not now, so a listener set after this call still
            // receives the Uri.
            requestRunnable = new Runnable() {
                @Override
                public void run() {
                    final Uri imageUri = data.getData();
                    if (getOnPhotoPickActivityResultListener() != null)
                        getOnPhotoPickActivityResultListener().onImageReceivedSuccess(imageUri);
                }
            };
        }
    }

    private void showSubScreen(Fragment fragment) {
        // replace removes the current screen's view, and addToBackStack lets Back bring it back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    private void setToolbarSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /*
     * OnImageIndexChanged
     */

    @Override
    public void onPictureClick(List<String> pictures, int position) {
        ProfilePhotosFragment profilePhotosFragment = ProfilePhotosFragment.newInstance();
        profilePhotosFragment.addPhotoList(pictures);
        profilePhotosFragment.setStartItem(position);
        showSubScreen(profilePhotosFragment);
    }

    @Override
    public void changeToolbarIndex(int position, int listSize) {
        // For position 2 of a 5-item list the subtitle reads "2/5"; whether the count starts at 0
        // or 1 is left to the caller.
        setToolbarSubtitle(position + "/" + listSize);
    }

    /*
     * GoToUserMessages
     */

    @Override
    public void onMessagingSelected(int id) {
        Intent intent = new Intent(this, UserMessagingActivity.class);
        // Messaging mode makes the new activity open this conversation as its first screen, with
        // mUserName as its title when not null.
        intent.putExtra(UserMessagingActivity.MODE_EXTRA, UserMessagingActivity.MESSAGING_MODE);
        intent.putExtra(UserMessagingActivity.VIEW_ID_EXTRA, id);
        intent.putExtra(UserMessagingActivity.USER_NAME_EXTRA, mUserName);
        startActivity(intent);
    }

    /*
     * CurrentProfileCallback
     */

    @Override
    public void viewProfile() {
        JalderenUser user = JalderenUser.getCurrentUser(this);
        // The title is set before the push and is restored to the default by the back stack
        // listener when the stack empties.
        setTitle(user.getUserName());
        ProfileFragment profileFragment = ProfileFragment.newInstance();
        profileFragment.setMine(true);
        // The current user's id is stored as a string and parsed to the int view id the profile
        // screen takes.
        profileFragment.addViewId(Integer.parseInt(user.getId()));
        showSubScreen(profileFragment);
    }

    @Override
    public void editProfile() {
        showSubScreen(EditProfileFragment.newInstance());
    }

    @Override
    public void editPhotos() {
        showSubScreen(PhotoChangeFragment.newInstance());
    }

    @Override
    public void editBio() {
        showSubScreen(EditBioFragment.newInstance());
    }

    @Override
    public void updateCredentials() {
        showSubScreen(UpdateCredentialsFragment.newInstance());
    }

    @Override
    public void hideOrDeleteAccount() {
        showSubScreen(HideDeleteFragment.newInstance());
    }

    /*
     * HideDeleteCallback
     */

    @Override
    public void onAccountHideOrDelete() {
        // Signs out as HomeActivity.logOut does. HomeActivity is still below this screen, so the
        // whole task is cleared.
        JalderenUser.deleteCurrentUser(getApplicationContext());
        LoginManager.getInstance().logOut();
        Pushwoosh.getInstance().unregisterForPushNotifications();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task with every earlier
        // activity of the task removed, so Back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /*
     * Photo editing
     */

    @Override
    public void onPhotoChangeFragmentComplete() {
        // Popping returns to the action list; when the stack is then empty, the listener resets
        // the title and subtitle.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSwapSelected() {
        // Forwarded from the photo-pick dialog to the photo screen, which does the swap itself.
        if (mPhotoChangeFragment == null) {
            return;
        }
        mPhotoChangeFragment.swapPhotos();
    }

    @Override
    public void onPhotoDelete() {
        if (mPhotoChangeFragment == null) {
            return;
        }
        mPhotoChangeFragment.deletePhoto();
    }

    /**
     * The button label is not used; the Facebook result is delivered through onActivityResult
     * above.
     */
    @Override
    public void onOtherImageSelectionOptionChosen(String buttonName) {
        // The only other photo source offered is a Facebook photo.
        startActivityForResult(new Intent(this, FacebookPicturePickingActivity.class),
                FacebookPicturePickingActivity.FACEBOOK_REQUEST_CODE);
    }
}
