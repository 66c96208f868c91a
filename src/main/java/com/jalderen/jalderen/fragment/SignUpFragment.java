/*
 * Runs the sign-up screen. It fills the name, email and birthday fields from the Facebook profile
 * and checks the chosen nickname with the server as it is typed. It scales, rotates and saves a
 * picked photo, then shows it through a loader. On sign-up it validates the fields, registers the
 * user, stores the returned user and enum data, and only then tells the host activity. The
 * Facebook profile and image URI survive recreation through the saved-state bundle. The
 * getFbProfileInfo flag makes onResume start the profile request. The host activity must implement
 * both SignupFragmentListener and PhotoPickActivityListener.
 */
package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.callback.OnPhotoPickActivityResultListener;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.FbGraphWrapper;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.GetEnumCallback;
import com.jalderen.jalderen.api.callback.GetFbProfileInformationCallback;
import com.jalderen.jalderen.api.callback.ICheckNickNameCallback;
import com.jalderen.jalderen.api.callback.RegisterCallback;
import com.jalderen.jalderen.api.manager.AuthManager;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.response.EnumResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.fragment.callback.PhotoPickActivityListener;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.FbProfile;
import com.jalderen.jalderen.model.ImageLoader;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.view.TitleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.mime.TypedFile;

/**
 * Implements several callback interfaces, so Facebook, registration, enum, photo-pick, loader,
 * click and switch results all come back to this one instance.
 */
public class SignUpFragment extends BaseJalderenFragment implements
        GetFbProfileInformationCallback, View.OnClickListener, RegisterCallback, OnPhotoPickActivityResultListener, LoaderManager.LoaderCallbacks<Bitmap>, GetEnumCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * initLoader, restartLoader and destroyLoader all use this ID, so each call acts on the same
     * single image loader.
     */
    private static final int IMAGE_PROCESSING_LOADER_ID = 1;
    /**
     * Written in onSaveInstanceState and read back in onCreate; both keys must match between the
     * two.
     */
    private static final String BUNDLE_FB_PROFILE = "Fbprofile";
    private static final String BUNDLE_IMAGE_URI = "profileImageUri";
    /**
     * The same name is used when saving the processed photo, by the loader, by the photo check in
     * validateData and by the cleanup after a 500 error.
     */
    private static final String TEMPORARY_IMAGE_NAME = "tempImage.jpg";

    private EditText nameText;
    private EditText usernameText;
    private EditText emailText;
    private TextView birthdayText;
    private ImageView topImage;
    private SwitchCompat unitsSwitch;
    private FbProfile mFbProfile;
    private Date currentBirthday;
    private SimpleDateFormat dateFormat;
    private SignupFragmentListener mSignupFragmentListener;
    /**
     * True means the Facebook profile must be requested on the next onResume; it is cleared once
     * the request is sent and set again by onGetFbProfileError.
     */
    private boolean getFbProfileInfo;
    private Uri profileImageUri;
    private PhotoPickActivityListener mPhotoPickActivityListener;
    /**
     * Reset to false on every edit of the username and set only by a check result that still
     * matches the field, so registration goes ahead only for the name currently shown.
     */
    private boolean isNickNameAvaliable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locale.US keeps the month/day/year layout and ASCII digits on any device, e.g. 5 March
        // 1990 is shown as 03/05/1990.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        getFbProfileInfo = false;
        // A fresh start fetches the profile. A restore without a profile fetches it again. A
        // restore with a profile and an image URI reconnects the loader so the photo reappears.
        if (savedInstanceState == null) {
            getFbProfileInfo = true;
        } else {
            mFbProfile = savedInstanceState.getParcelable(BUNDLE_FB_PROFILE);
            profileImageUri = savedInstanceState.getParcelable(BUNDLE_IMAGE_URI);
            if (mFbProfile == null) {
                getFbProfileInfo = true;
            }else if(profileImageUri != null){
                // initLoader reuses a loader that already exists with this ID, so after rotation
                // the already decoded bitmap is delivered instead of a new load.
                getLoaderManager().initLoader(IMAGE_PROCESSING_LOADER_ID, null, this);
            }
        }

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.reg_step_one));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared right after the request is sent, so further resumes while it is
        // pending do not send a second request.
        if (getFbProfileInfo) {
            // we never fetched the FB profile or the fb profile had an error while fetching
            // we should ask again
            showBlockingProgressBar();
            FbGraphWrapper.getFbProfileInformation(this);
            getFbProfileInfo = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(BUNDLE_FB_PROFILE, mFbProfile);
        outState.putParcelable(BUNDLE_IMAGE_URI, profileImageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        topImage = (ImageView) view.findViewById(R.id.top_image);

        // init the rest of the views
        ImageButton addPhotoButton = (ImageButton) view.findViewById(R.id.add_photo_button);
        addPhotoButton.setOnClickListener(this);

        nameText = (EditText) view.findViewById(R.id.name_edit_text);
        usernameText = (EditText) view.findViewById(R.id.username_edit_text);
        emailText = (EditText) view.findViewById(R.id.email_edit_text);
        birthdayText = (TextView) view.findViewById(R.id.birthday_text);
        birthdayText.setOnClickListener(this);

        unitsSwitch = (SwitchCompat) view.findViewById(R.id.imperial_units_switch);
        unitsSwitch.setOnCheckedChangeListener(this);

        TextView privacyPolicy = (TextView) view.findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(this);

        View signupButton = view.findViewById(R.id.sign_up_button);
        signupButton.setOnClickListener(this);

        // Setup Title
        TitleView titleBar = (TitleView) view.findViewById(R.id.title_bar);
        titleBar.hideDividerView();
        titleBar.setBackgroundResource(R.drawable.signup_gradient);

        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Untrimmed length decides whether to check, so input of only spaces still sends a
                // check for the empty trimmed string.
                isNickNameAvaliable = false;
                if(s.length() > 0){
                    final String nickname = s.toString().trim();
                    AuthManager.checkNickname(nickname, getContext(), new ICheckNickNameCallback() {
                        @Override
                        public void onResult(Boolean isAvailable) {
                            // An answer for an earlier text is stale once the name has changed.
                            if (!nickname.equals(usernameText.getText().toString().trim())) {
                                return;
                            }
                            isNickNameAvaliable = isAvailable;
                            if (isAvailable) {
                                usernameText.setError(null);
                            } else {
                                usernameText.setError("this nickname is already in use by another account, please choose another");
                            }
                        }
                    });
                }else{
            		// An empty field clears the error; availability stays false, and validateData
            		// reports the empty username on its own.
            		usernameText.setError(null);
                }
            }
        });

        // After a restore the saved profile refills the new views here; on a fresh start
        // onGetFbProfileSuccess does it once the request answers.
        if (mFbProfile != null) {
            setupData(mFbProfile);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads store the listeners, so on platforms that call both, the same
        // assignments simply run twice.
        storeListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        storeListener(context);
    }

    private void storeListener(Context context) {
        try {
            // A host that lacks either interface fails here, with a message naming both. The
            // fragment is also registered to receive photo-pick results.
            mSignupFragmentListener = (SignupFragmentListener)context;
            mPhotoPickActivityListener = (PhotoPickActivityListener) context;
            mPhotoPickActivityListener.setOnPhotoPickActivityResultListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SignupFragmentListener and PhotoPickActivityListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mSignupFragmentListener = null;
        if (mPhotoPickActivityListener != null) {
            // Unregisters only if the registration still points to this fragment, so another
            // fragment that registered in the meantime keeps it.
            if (this == mPhotoPickActivityListener.getOnPhotoPickActivityResultListener()) {
                mPhotoPickActivityListener.setOnPhotoPickActivityResultListener(null);
            }
            mPhotoPickActivityListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dialogs deliver their result here because this fragment is set as their target; the
        // request code tells which dialog answered. For the two-button dialog, any result other
        // than positive goes to the empty negative handler.
        if (TwoButtonDialogFragment.TWO_BUTTON_REQUEST_CODE == requestCode) {
            if (TwoButtonDialogFragment.TWO_BUTTON_RESPONSE_POSITIVE == resultCode) {
                onPositiveButtonSelected();
            } else {
                onNegativeButtonSelected();
            }
        } else if (DatePickerDialogFragment.DATE_PICKER_REQUEST_CODE == requestCode) {
            // date picker result
            if (DatePickerDialogFragment.DATE_PICKER_RESPONSE == resultCode) {
                // Missing extras fall back to 0 for year, month and day.
                onDateSelected(data.getIntExtra(DatePickerDialogFragment.INTENT_YEAR, 0),
                        data.getIntExtra(DatePickerDialogFragment.INTENT_MONTH, 0),
                        data.getIntExtra(DatePickerDialogFragment.INTENT_DAY, 0));
            }
        }
    }

    @Override
    public void onGetFbProfileError(FacebookRequestError error) {
        hideBlockingProgressBar();
        // Asked again on the next resume.
        getFbProfileInfo = true;

        // The error can arrive after the fragment has detached; then no dialog is shown.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();

            Resources res = getResources();
            ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(res.getString(R.string.facebook_exception),
                    error.getErrorMessage());
            errorDialog.show(fm, "fragment_error");
        }
    }

    @Override
    public void onGetFbProfileSuccess(FbProfile fbProfile) {
        hideBlockingProgressBar();

        setupData(fbProfile);
    }

    private void setupData(FbProfile fbProfile) {
        nameText.setText(fbProfile.getName());
        emailText.setText(fbProfile.getEmail());
        // The birthday is overwritten even when the profile has none, which drops any date picked
        // earlier; the text is updated only for a non-null date.
        currentBirthday = fbProfile.getBirthday();
        if(currentBirthday!=null){
            birthdayText.setText(dateFormat.format(currentBirthday));
        }
        // Stored last, so onSaveInstanceState keeps the profile that the fields now show.
        mFbProfile = fbProfile;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_up_button:
                onSignupClicked();
                break;
            case R.id.birthday_text:
                onBirthdayClicked();
                break;
            case R.id.privacy_policy:
                onPrivacyPolicyClicked();
                break;
            case R.id.add_photo_button:
                onAddPhotoButtonClicked();
                break;
        }
    }

    private void onPrivacyPolicyClicked() {
        if(mSignupFragmentListener != null) {
            mSignupFragmentListener.onPrivacyPolicySelected();
        }
    }

    private void onBirthdayClicked() {
        // The picker starts at the date the user chose, then the profile's birthday, and otherwise
        // at today, because Calendar.getInstance() holds the current time.
        Date date;
        if (currentBirthday != null) {
            date = currentBirthday;
        } else {
            date = mFbProfile != null ? mFbProfile.getBirthday() : null;
        }

        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }

        DatePickerDialogFragment dateFrag = DatePickerDialogFragment.newInstance(
                System.currentTimeMillis(), -1L, c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        dateFrag.setTargetFragment(this, DatePickerDialogFragment.DATE_PICKER_REQUEST_CODE);
        dateFrag.show(getActivity().getSupportFragmentManager(), "fragment_date_picker");
    }

    private void onSignupClicked() {
        // The sign-up button goes straight to the same path as the dialog's positive answer, with
        // no confirmation step.
        onPositiveButtonSelected();
    }

    public void onAddPhotoButtonClicked() {
        showPhotoSelectionFragment();
    }

    public void onDateSelected(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // The month is zero-based as in Calendar, so (1990, 2, 5) gives 5 March 1990, shown as
        // 03/05/1990. Calendar.set leaves the time-of-day fields at the current time.
        c.set(year, month, day);
        currentBirthday = c.getTime();
        birthdayText.setText(dateFormat.format(currentBirthday));
    }

    public void onPositiveButtonSelected() {
        JalderenGeolocationHandler.LatLng latLng = JalderenGeolocationHandler.getInstance().getLatLng();
        // Needs a current Facebook access token and a location from the geolocation handler; both
        // are read at tap time, not when the screen opened.
        validateData(emailText.getText().toString(), nameText.getText().toString(),
                usernameText.getText().toString(), profileImageUri, currentBirthday,
                AccessToken.getCurrentAccessToken().getToken(),
                latLng.getLat(), latLng.getLng());
    }

    public void onNegativeButtonSelected() {

    }

    /**
     * Checks run in order: email, name, username, birthday, photo file. The first one that fails
     * shows its dialog and stops the rest. Only emptiness is checked, not format. After that come
     * the nickname flag and the network check.
     */
    private void validateData(String email, String name, String username, Uri profileImageUri,
                              Date birthday, String fbToken, double lat, double lng) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String emailTrimmed = email.trim();
        if (emailTrimmed.length() == 0) {
            showError(R.string.email_invalid);
            return;
        }

        String nameTrimmed = name.trim();
        if (nameTrimmed.length() == 0) {
            showError(R.string.name_invalid);
            return;
        }

        String usernameTrimmed = username.trim();
        if (usernameTrimmed.length() == 0) {
            showError(R.string.username_invalid);
            return;
        }

        if (birthday == null) {
            showError(R.string.birthday_invalid);
            return;
        }

        // The photo check looks for the temporary file by name in the app's files directory; the
        // profileImageUri parameter is not consulted.
        File imageFile = getActivity().getFileStreamPath(TEMPORARY_IMAGE_NAME);

        if(imageFile == null || !imageFile.exists()) {
            showError(R.string.photo_invalid);
            return;
        }

        // When the last nickname check has not reported the name free, the method ends without a
        // request and without a dialog.
        if (isNickNameAvaliable){
            if (NetworkUtil.isNetworkAvailable(activity)) {
                showBlockingProgressBar();
                AuthManager.register(emailTrimmed, nameTrimmed, usernameTrimmed,
                        new TypedFile(NetworkUtil.getMimeType(imageFile.getAbsolutePath()), imageFile),
                        birthday, fbToken, lat, lng, !unitsSwitch.isChecked(), this);
            } else {
                showNoInternetDialog();
            }
        }
    }

    private void showError(@StringRes int stringId) {
        Resources res = getResources();
        showErrorDialog(res.getString(R.string.error), res.getString(stringId));
    }

    @Override
    public void onRegisterSuccess(UserResponse response) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            JalderenUser user = response.getUser();
            JalderenUser.saveCurrentUserToDatabase(activity, user);

            JalderenGeolocationHandler.LatLng latLng = JalderenGeolocationHandler.getInstance().getLatLng();
            UserProfileManager.getEnums(user.getToken(), latLng.getLat(), latLng.getLng(), this);
        }
    }

    @Override
    public void onRegisterError(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        // The answer can come after the fragment has detached, e.g. on rotation; nothing is
        // shown then.
        if (getActivity() == null) {
            return;
        }
        // A 500 status drops the photo: the URI becomes Uri.EMPTY, the loader is destroyed, the
        // temporary file is deleted and the placeholder is shown. The next validation then fails
        // the photo check until a new photo is picked. Other statuses keep the photo.
        if(error.getStatusCode() == 500) {
            profileImageUri = Uri.EMPTY;
            getLoaderManager().destroyLoader(IMAGE_PROCESSING_LOADER_ID);
            File tmpImage = getActivity().getFileStreamPath(TEMPORARY_IMAGE_NAME);
            tmpImage.delete();
            topImage.setImageResource(R.drawable.sunset_hair);
        }
        showErrorDialog(getResources().getString(R.string.error), error.getStatusMessage());
    }

    @Override
    public void onImageReceivedSuccess(Uri imageUri) {
        if (imageUri == null)
            return;
        profileImageUri = imageUri;

        File cacheDir = new File(getContext().getApplicationContext().getCacheDir(),  "images");
        //noinspection ResultOfMethodCallIgnored
        cacheDir.mkdirs();

        Bitmap imageBitmap = FragmentUtils.scaleImageDown(getContext().getApplicationContext(), imageUri);
        int fileRotation;
        if (imageUri.toString().startsWith("content:")) {
            String filePath = FragmentUtils.getFilePathFromUri(getContext().getApplicationContext(), imageUri);
            fileRotation = FragmentUtils.needsRotation(new File(filePath));
        } else {
            fileRotation = FragmentUtils.needsRotation(new File(imageUri.getPath()));
        }
        if (fileRotation != 0) {
            imageBitmap = FragmentUtils.rotateImage(imageBitmap, fileRotation);
        }
        FragmentUtils.saveBitmapToCacheFile(imageBitmap, getContext(), TEMPORARY_IMAGE_NAME);
        topImage.setImageBitmap(null);
        // The URI now points at the processed copy in the cache images directory. The loader and
        // the saved state use that copy, not the picked original.
        profileImageUri = Uri.fromFile(new File(cacheDir + File.separator + TEMPORARY_IMAGE_NAME));
        // restartLoader replaces any earlier load, so an older photo still loading cannot
        // overwrite the new one.
        getLoaderManager().restartLoader(IMAGE_PROCESSING_LOADER_ID, null, this);
    }

    @Override
    public void onImageReceivedError() {
        CharSequence text = getString(R.string.image_take_error);
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(getActivity(), text, duration);
        toast.show();
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // The loader takes profileImageUri when it is created, so the field must be set before
        // initLoader or restartLoader runs.
        return new ImageLoader(getActivity(), profileImageUri, -1, TEMPORARY_IMAGE_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        // A null bitmap means the load failed; the placeholder replaces the image that
        // onImageReceivedSuccess cleared.
        if(data != null) {
            topImage.setImageBitmap(data);
        }else{
            Toast.makeText(getActivity(), R.string.photo_error, Toast.LENGTH_LONG).show();
            topImage.setImageResource(R.drawable.sunset_hair);
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {
    }

    @Override
    public void onGetEnumSuccess(EnumResponse response) {
        // Enums are saved before the host is told, so the next screen can read them.
        JalderenEnumWrapper.saveEnumResponse(getContext(), response);
        hideBlockingProgressBar();
        if(mSignupFragmentListener != null) {
            mSignupFragmentListener.onSignupSelected();
        }
    }

    @Override
    public void onGetEnumError(JalderenWebServiceError error) {
        hideBlockingProgressBar();

        FragmentActivity activity = getActivity();
        if (getActivity() != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            ErrorDialogFragment errorFragment = ErrorDialogFragment.newInstance(
                    String.valueOf(error.getStatusCode()), error.getStatusMessage());
            errorFragment.show(fm, "error");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the switch itself rather than the isChecked argument; both hold the same value.
        // When checked, the switch shows the metric text.
        if(unitsSwitch.isChecked()) {
            unitsSwitch.setText(R.string.metric_units);
        }else{
            unitsSwitch.setText(R.string.imperial_units);
        }
    }

    /**
     * onSignupSelected fires only after registration and the enum save both succeed;
     * onPrivacyPolicySelected fires when the privacy link is tapped.
     */
    public interface SignupFragmentListener {
        void onSignupSelected();
        void onPrivacyPolicySelected();
    }
}
