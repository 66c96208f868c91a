/*
 * Drives the sign-in screen: it keeps a LoginFragment in the container and answers that fragment,
 * the sign-up and photo fragments, the Facebook SDK, the location source and the Jalderen API,
 * each answer choosing the next screen or request. Boolean fields shared by these callbacks carry
 * the flow between them: facebookLoggedIn and locationAvailable let a login wait for a location,
 * showLicense picks between license prompts and going on, and pushActive skips a second push tag.
 * A stored male flag makes every later start show only the male screen. Failures usually bring
 * back the login button, often with an error dialog.
 */
package com.jalderen.jalderen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.function.Result;
import com.pushwoosh.tags.TagsBundle;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.GetEnumCallback;
import com.jalderen.jalderen.api.callback.LoginCallback;
import com.jalderen.jalderen.api.manager.AuthManager;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.response.EnumResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.fragment.AboutScreen1Fragment;
import com.jalderen.jalderen.fragment.AboutScreen2Fragment;
import com.jalderen.jalderen.fragment.ErrorDialogFragment;
import com.jalderen.jalderen.fragment.LicenseDialog;
import com.jalderen.jalderen.fragment.LoginFragment;
import com.jalderen.jalderen.fragment.MaleFragment;
import com.jalderen.jalderen.fragment.PhotoChangeFragment;
import com.jalderen.jalderen.fragment.PhotoPickFragment;
import com.jalderen.jalderen.fragment.SignUpFragment;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.model.callback.OnLocationAcquired;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs the login flow in order: Facebook login, gender check, waiting for location, Jalderen login,
 * enum fetch, Pushwoosh tag, then the license dialog and HomeActivity. Each step's callback starts
 * the next one.
 */
public final class LoginActivity extends GeolocativeActivity
        implements
        LoginFragment.LoginFragmentListener,
        AboutScreen1Fragment.AboutScreen1FragmentListener,
        FacebookCallback<LoginResult>,
        SignUpFragment.SignupFragmentListener,
        AboutScreen2Fragment.AboutScreen2FragmentListener,
        PhotoChangeFragment.PhotoChangeFragmentInteractionListener,
        PhotoPickFragment.OnPhotoSwapListener,
        LoginCallback,
        GetEnumCallback,
        OnLocationAcquired,
        PhotoPickFragment.OnPhotoDeleteListener {

    /**
     * Tag under which the login fragment is added, so it can be found again after recreation and
     * in onActivityResult.
     */
    private static final String LOGIN_FRAGMENT_TAG = "login_fragment";
    LoginFragment mLoginFragment;
    PhotoChangeFragment mPhotoChangeFragment;
    JalderenUser mCurrentUser;
    private CallbackManager callbackManager;

    /**
     * True until the server reports a nonzero license or the license dialog is accepted; while
     * true, a 401 login error shows the license in the login fragment instead of sign-up, and
     * goToHomeActivity shows the dialog instead of leaving.
     */
    private Boolean showLicense = true;

    /**
     * Lets onLocationSet resume a waiting Facebook login only once; nothing sets it back to true.
     */
    private Boolean needLocation = true;

    /**
     * Set by onLocationSet and cleared in goNext once the Jalderen login has been started.
     */
    boolean locationAvailable = false;

    /**
     * Set when Facebook login succeeds and cleared when the gender check cannot run or the
     * Jalderen login starts; onLocationSet resumes the flow only while it is true.
     */
    boolean facebookLoggedIn = false;

    /**
     * 60 * 1000 = 60000 ms, the wait for a location before locationTimeout gives up.
     */
    private static final int ONE_MINUTE = 60 * 1000;

    /**
     * goNext posts locationTimeout on it; onLocationSet and onDestroy remove it.
     */
    Handler locationTimeoutHandler = new Handler();

    /**
     * Read from the "auto" intent extra, defaulting to true; false keeps a stored user from being
     * logged in automatically.
     */
    boolean autoLogin = true;

    /**
     * File and key of the male flag written by onUserIsMale and read first in onCreate.
     */
    private static final String PREFERENCES_NAME = "preferences";
    private static final String MALE_PREF = "male";

    /**
     * Set after the Pushwoosh tag was sent successfully.
     */
    private Boolean pushActive = false;

    /**
     * Pushwoosh tag key under which the current user's id is sent as an int.
     */
    private static final String ALIAS_TAG = "Alias";


    /**
     * Runs only if ONE_MINUTE passes after goNext without onLocationSet removing it; it then sends
     * the user to GeolocationRequiredActivity and closes this screen.
     */
    Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            if (progressDialogIsShowing()) {
                hideBlockingProgressBar();
            }
                onGeoLocativePermissionDenied();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        boolean male = prefs.getBoolean(MALE_PREF, false);

        // The male flag wins over everything else, restored state included, so nothing below runs
        // once it is set.
        if (male) {
            goToMaleScreen();
            return;
        }

        // Only a fresh start whose layout has the container adds the login fragment under
        // LOGIN_FRAGMENT_TAG.
        if (savedInstanceState == null && findViewById(R.id.fragment_container) != null) {
            mLoginFragment = new LoginFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mLoginFragment, LOGIN_FRAGMENT_TAG).commit();
        } else {
            // Recreated: the login fragment was restored with the others.
            mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG);
        }

        //If savedInstanceState is not null go to the current fragment
        if (savedInstanceState != null) {
            // On recreation the SDK setup and auto login below are skipped, so they run only on a
            // fresh start.
            return;
        }

        // Facebook SDK setup, then one logged app event with value 100 and three string
        // parameters.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        params.putString("fb_description", "fb_login");
        params.putString("fb_content", "context");
        params.putString("fb_content_id", "123");
        logger.logEvent("fb_content", 100, params);



        //Log in automatically when a valid user is stored and auto login is not disabled
        mCurrentUser = JalderenUser.getCurrentUser(getApplicationContext());
        autoLogin = getIntent().getBooleanExtra("auto", true);
        if (autoLogin && mCurrentUser != null && mCurrentUser.isValid()) {
            // With a Facebook token the license check logs in by itself. Without one, auto login
            // takes the same path as a Facebook success; the LoginResult is not read, so null is
            // passed.
            onFacebookLoginSelected();
            if (AccessToken.getCurrentAccessToken() == null) {
                onSuccess(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished screen no longer waits for a location.
        locationTimeoutHandler.removeCallbacks(locationTimeout);
    }

    @Override
    public void onFacebookLoginSelected() {

        // Without a token the SDK login UI runs, and its result reaches onSuccess, onCancel or
        // onError through callbackManager in onActivityResult. With a token, either response of
        // the license check leads to loginToJalderen.
        if (AccessToken.getCurrentAccessToken() == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
            // user_gender and user_birthday match the gender and birthday fields requested in
            // checkMale.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos", "email", "user_birthday", "user_gender"));
        } else {

            AuthManager.checkLicense(AccessToken.getCurrentAccessToken().getToken(), new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    loginToJalderen();
                }

                @Override
                public void failure(RetrofitError error) {
                    loginToJalderen();
                }
            });

        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // FACEBOOK_REQUEST_CODE is the request code used in onOtherImageSelectionOptionChosen. Other
        // results go to callbackManager when one exists; without it Facebook login cannot finish, so
        // the login button comes back and an error is shown.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the Facebook SDK.
        if (CAMERA_REQUEST_CODE == requestCode || GALLERY_REQUEST_CODE == requestCode) {
            //Do nothing for now.
        } else if (FacebookPicturePickingActivity.FACEBOOK_REQUEST_CODE == requestCode && data != null) {
            // The runnable is only stored in requestRunnable here; when run, it reads the picked
            // URI and hands it to the photo pick listener, skipping it when no listener is set.
            requestRunnable = new Runnable() {
                @Override
                public void run() {
                    //the selected image is a URI because of facebook
                    final Uri imageUri = data.getData();
                    if (getOnPhotoPickActivityResultListener() != null)
                        getOnPhotoPickActivityResultListener().onImageReceivedSuccess(imageUri);
                }
            };
        } else if (FacebookPicturePickingActivity.FACEBOOK_REQUEST_CODE == requestCode) {
            // The picker was left without a picture: sign-up goes on as it was.
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            //If something goes very very wrong
            if (getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG) != null) {
                mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG);
                mLoginFragment.showLoginButton();
            }

            showErrorDialog(getString(R.string.error_unknown), getString((R.string.no_callback_error)));
        }
    }

    /**
     * With the license still pending, the login fragment shows it and its Facebook button is
     * rewired: a click clears showLicense and calls this method again, which then adds
     * SignUpFragment on the back stack. Example: a 401 from login sets showLicense true, so the
     * first call shows the license and the second, after the click, opens sign-up.
     */
    private void goToSignUpFragment() {

        if (!showLicense) {
            SignUpFragment signUpFragment = new SignUpFragment();
            // commitAllowingStateLoss lets these screen changes run from network callbacks even
            // after the state was saved, where commit would throw; such a transaction can be lost
            // on recreation.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, signUpFragment).addToBackStack(null).commitAllowingStateLoss();
        }else {
            mLoginFragment.showLoginButton();
            mLoginFragment.showLicense();
            mLoginFragment.facebookLoginButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    showLicense = false;
                    goToSignUpFragment();
                }
            });

        }
    }

    /**
     * Replaces the container instead of adding, so the login fragment is removed and this step has
     * no back stack entry; the later steps are added with entries so Back returns through them.
     */
    private void goToAboutScreen1Fragment() {
        AboutScreen1Fragment aboutScreen1Fragment = new AboutScreen1Fragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, aboutScreen1Fragment).commitAllowingStateLoss();
    }

    private void goToAboutScreen2Fragment() {
        AboutScreen2Fragment aboutScreen2Fragment = new AboutScreen2Fragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, aboutScreen2Fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private void goToAddPhotosFragment() {
        mPhotoChangeFragment = PhotoChangeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mPhotoChangeFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Clears any progress dialog and the Facebook session, then replaces the container with
     * MaleFragment.
     */
    private void goToMaleScreen() {
        if (progressDialogIsShowing()) {
            hideBlockingProgressBar();
        }
        MaleFragment maleScreenFragment = new MaleFragment();
        LoginManager.getInstance().logOut();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, maleScreenFragment).commitAllowingStateLoss();
    }

    @Override
    public void onOtherImageSelectionOptionChosen(String buttonName) {
        //If the picture about to be picked is for Facebook
        //form the Intent for the Activity and call startActivityForResult() for it
        final Intent intent = new Intent(this, FacebookPicturePickingActivity.class);
        // Handled under FACEBOOK_REQUEST_CODE in onActivityResult.
        startActivityForResult(intent, FacebookPicturePickingActivity.FACEBOOK_REQUEST_CODE);
    }

    /**
     * Marks the Facebook login as done, which onLocationSet checks, and starts the gender check.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        facebookLoggedIn = true;
        checkMale();
    }

    /**
     * Asks the Graph API for the user's profile; only a gender on the list continues to goNext,
     * and any other answer leads to the male screen. Without a token it stops and restores the
     * login button.
     */
    public void checkMale() {
        if (AccessToken.getCurrentAccessToken() == null) {
            hideBlockingProgressBar();
            mLoginFragment.showLoginButton();
            facebookLoggedIn = false;
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                // Each entry is lowercased and compared to the returned gender as is, so the match
                // is exact: "trans Woman" becomes "trans woman" and matches only a gender of
                // exactly "trans woman".
                String[] list = {"agender", "androgynous", "bigender", "cis woman", "genderqueer", "gender Nonconforming", "non-binary", "pangender", "transfeminine", "transgender", "transmasculine", "transsexual", "trans Woman", "two Spirit", "woman", "female"};
                if (object == null) {
                    // The request failed: the login button and an error come back, as without a token.
                    hideBlockingProgressBar();
                    mLoginFragment.showLoginButton();
                    facebookLoggedIn = false;
                    showErrorDialog(getString(R.string.facebook_exception), response.getError().getErrorMessage());
                    return;
                }
                // optString returns an empty string for a missing field, which matches no entry
                // and leads to the male screen.
                String gender = object.optString("gender");
                if (gender != null) {
                    for (String s : list) {
                        if (s.toLowerCase().equals(gender)) {
                            goNext();
                            return;
                        }
                    }
                    goToMaleScreen();
                }else {
                    goToMaleScreen();
                }


                // Reached only on the male-screen paths, since a match returns before it.
                Log.i("loged", object.toString());
            }
        });

        Bundle parameters = new Bundle();
        // Profile fields asked for; only gender is read here.
        parameters.putString("fields", "id, name, link, gender, first_name, email, location, birthday");
        request.setParameters(parameters);
        // Runs asynchronously; the flow continues in onCompleted.
        request.executeAsync();
    }

    /**
     * Starts the Jalderen login only when a location is already known; otherwise it shows a
     * waiting message and arms the one-minute timeout, and onLocationSet later calls checkMale
     * again, which comes back here with locationAvailable true.
     */
    public void goNext() {
        if (locationAvailable) {
            if (progressDialogIsShowing()) {
                hideBlockingProgressBar();
            }
            showBlockingProgressBar();
            loginToJalderen();
            locationAvailable = false;
            facebookLoggedIn = false;
        } else {
            showMessageProgressBar(getString(R.string.acquiring_location));
            locationTimeoutHandler.postDelayed(locationTimeout, ONE_MINUTE);
        }
    }

    /**
     * Reads the location that goNext waited for; an empty token is sent when there is no Facebook
     * token, as in auto login for a stored user. The login result comes back through
     * onLoginSuccess or onLoginError; the device call runs alongside it and its result is only
     * logged.
     */
    public void loginToJalderen() {
        JalderenGeolocationHandler.LatLng location = JalderenGeolocationHandler.getInstance().getLatLng();
        AuthManager.login(AccessToken.getCurrentAccessToken() == null ? "" : AccessToken.getCurrentAccessToken().getToken(), location.getLat(), location.getLng(), getVersionInfo(), this);
        AuthManager.sendDevice(AccessToken.getCurrentAccessToken() == null ? "" : AccessToken.getCurrentAccessToken().getToken(), getVersionInfo(), new retrofit.Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                Log.i("", "");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("", "");
            }
        });

    }

    /**
     * Returns the app's versionName, or an empty string if the package lookup throws.
     */
    private String getVersionInfo() {
        PackageInfo info;
        String versionInfo = "";
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionInfo = info.versionName;
            int verCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return versionInfo;
    }

    /**
     * Used for a cancelled Facebook login and also for a failed Pushwoosh tag: logs out of
     * Facebook and brings the login button back.
     */
    @Override
    public void onCancel() {
        LoginManager.getInstance().logOut();
        if (mLoginFragment != null) {
            mLoginFragment.showLoginButton();
        }
    }

    /**
     * Shows the SDK's message in an error dialog and restores the login button.
     */
    @Override
    public void onError(FacebookException exception) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        ErrorDialogFragment errorDialogFragment =
                ErrorDialogFragment.newInstance(getResources().getString(R.string.facebook_exception), exception.getLocalizedMessage());
        errorDialogFragment.show(supportFragmentManager, "fragment_error");
        if (mLoginFragment != null) {
            mLoginFragment.showLoginButton();
        }
    }

    @Override
    public void onSignupSelected() {
        goToAboutScreen1Fragment();
    }

    @Override
    public void onPrivacyPolicySelected() {
        // Opens the policy only with a network; otherwise onNoInternetConnection runs instead.
        if (NetworkUtil.isNetworkAvailable(this)) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Stores the male flag so every later onCreate goes straight to the male screen, then shows
     * that screen now.
     */
    public void onUserIsMale() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit();
        editor.putBoolean(MALE_PREF, true);
        editor.apply();
        goToMaleScreen();
    }

    @Override
    public void onNextStepSelected() {
        goToAboutScreen2Fragment();
    }

    @Override
    public void onAddPhotosButtonSelected() {
        goToAddPhotosFragment();
    }

    @Override
    public void onPhotoChangeFragmentComplete() {
        goToHomeActivity();
    }

    /**
     * While showLicense is true, shows LicenseDialog; accepting flips showLicense from true to
     * false, calls this method again so it takes the else branch, and reports the agreement to the
     * server, only logging the result. With showLicense false it clears the filter preferences and
     * opens HomeActivity, finishing this screen so Back does not return to login.
     */
    private void goToHomeActivity() {

        if (showLicense) {
            LicenseDialog licenseDialog = new LicenseDialog();
            licenseDialog.show(getSupportFragmentManager(), "license");
            licenseDialog.eventsCallback = new LicenseDialog.LicenseDialogEvents() {
                @Override
                public void clickTerms(LicenseDialog dialog) {
                    Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                    LoginActivity.this.startActivity(intent);
                }

                @Override
                public void clickAccept(LicenseDialog dialog) {
                    dialog.dismiss();
                    showLicense = !showLicense;
                    goToHomeActivity();
                    AuthManager.agreeLicense(AccessToken.getCurrentAccessToken().getToken(), new retrofit.Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            Log.i("", "");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.i("", "");
                        }
                    });
                }
            };
        } else {
            /**
             * Clears the filters for a new user
             */
            clearPreviousFilters();


            hideBlockingProgressBar();
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Empties the whole "filter" preferences file.
     */
    private void clearPreviousFilters() {
        getApplicationContext().getSharedPreferences("filter", MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * A license of 0 sets showLicense, so goToHomeActivity will ask for it; any other value clears
     * it. The user is saved as the current user, which pushIdTagToPushWoosh reads back for its id.
     */
    @Override
    public void onLoginSuccess(UserResponse userResponse) {
        JalderenUser jalderenUser = userResponse.getUser();
        showLicense = (jalderenUser.license == 0);
        JalderenUser.saveCurrentUserToDatabase(getApplicationContext(), jalderenUser);
        JalderenGeolocationHandler.LatLng location = JalderenGeolocationHandler.getInstance().getLatLng();
        // The next step uses the new Jalderen token; onGetEnumSuccess continues the flow.
        UserProfileManager.getEnums(jalderenUser.getToken(), location.getLat(), location.getLng(), this);
    }

    /**
     * A 401 or the message "No authentication challenges found" starts the license and sign-up
     * path; 403 marks the user male; any other error restores the login button and shows a dialog,
     * except "Latitude not found." which gets no dialog.
     */
    @Override
    public void onLoginError(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        if (error.getStatusCode() == 401 || error.getStatusMessage().equals("No authentication challenges found")) {
            showLicense = true;
            goToSignUpFragment();
        } else if (error.getStatusCode() == 403) {
            onUserIsMale();
        } else {
            if (!error.getStatusMessage().equals("Latitude not found.")) {
                showErrorDialog(getString(R.string.error), error.getStatusMessage());
            }
            mLoginFragment.showLoginButton();
        }
    }

    /**
     * Stores the enums, then sends the push tag, whose result decides between the home flow and
     * the login button.
     */
    @Override
    public void onGetEnumSuccess(EnumResponse enumResponse) {
        JalderenEnumWrapper.saveEnumResponse(this, enumResponse);
        pushIdTagToPushWoosh();

    }

    /**
     * Hides progress and shows the error; the login button is not restored here.
     */
    @Override
    public void onGetEnumError(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        showErrorDialog(getString(R.string.error), error.getStatusMessage());
    }

    /**
     * Stops the timeout and, if a Facebook login is waiting and this has not happened before,
     * reruns checkMale so goNext can now log in.
     */
    @Override
    public void onLocationSet() {

        locationAvailable = true;
        locationTimeoutHandler.removeCallbacks(locationTimeout);
        if (facebookLoggedIn && needLocation) {
            hideBlockingProgressBar();
            checkMale();
            needLocation = false;
        }
    }

    /**
     * Reached from locationTimeout: this screen is replaced by GeolocationRequiredActivity.
     */
    private void onGeoLocativePermissionDenied() {
        startActivity(new Intent(this, GeolocationRequiredActivity.class));
        finish();
    }

    @Override
    public void onSwapSelected() {
        // mPhotoChangeFragment is set only by goToAddPhotosFragment and not restored after
        // recreation, so this and onPhotoDelete do nothing without it.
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

    private void pushIdTagToPushWoosh()
    {
        // Once a tag has been sent, later calls do not send it again but go on as it succeeded.
        if(pushActive)
        {
            hideBlockingProgressBar();
            goToHomeActivity();
            return;
        }

        String PW_APP_ID = getString(R.string.pw_appid);

        // The stored user's id must parse as an int, since Integer.parseInt throws otherwise.
        TagsBundle bundle = new TagsBundle.Builder()
                .putInt(ALIAS_TAG,Integer.parseInt(JalderenUser.getCurrentUser(getApplicationContext()).getId()))
                .build();

        // On success the flow leaves for the home screen and pushActive is set; on failure
        // progress is hidden and onCancel logs out and restores the login button.
        Pushwoosh.getInstance().sendTags(bundle, new com.pushwoosh.function.Callback<Void, PushwooshException>() {
            @Override
            public void process(@NonNull Result<Void, PushwooshException> result) {
                if (result.isSuccess()) {
                    hideBlockingProgressBar();
                    goToHomeActivity();
                    pushActive = true;

                } else {
                    //Handle error
                    hideBlockingProgressBar();
                    onCancel();
                }
            }
        });


    }


}
