/*
 * Static entry points for signing in, registering, reporting the device, checking a nickname and
 * handling license calls; each starts a request through RetroFitWrapper and reports back through a
 * callback. Login can chain a second request: when the server reports version 1, the shared static
 * RetroFitWrapper.api_link is reset and the user's token is exchanged through the V2 API before
 * success is reported. A successful registration also resets api_link. Failures become
 * JalderenWebServiceError through constructFromRetrofitError, except in the nickname check, which
 * turns them into a true result.
 */
package com.jalderen.jalderen.api.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jalderen.jalderen.api.RetroFitWrapper;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.ICheckNickNameCallback;
import com.jalderen.jalderen.api.callback.LoginCallback;
import com.jalderen.jalderen.api.callback.RegisterCallback;
import com.jalderen.jalderen.api.request.TokenRequest;
import com.jalderen.jalderen.api.response.TokenResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.model.JalderenUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Wraps User and Authentication functions of Jalderen API
 */
public final class AuthManager {

    /**
     * Log a user in on the Jalderen API.
     *
     * @param facebookAccessToken - User's Facebook access token
     * @param lat      - User's current location's latitude
     * @param lng      - User's current location's longitude
     * @param callback - Callback to be executed on request completion.
     */
    public static void login(@NonNull final String facebookAccessToken, final double lat, final double lng,String appVersion, @NonNull final LoginCallback callback) {

        Log.i("ver",appVersion);
        RetroFitWrapper.getRetroFitAPI().login(facebookAccessToken, lat, lng,appVersion, new Callback<UserResponse>() {

            @Override
            public void success(final UserResponse userResponse, Response response) {
                // Only a user whose getServerVersion() is exactly 1 takes the base-address reset
                // and token exchange; any other value, such as 2, reports the login response
                // unchanged.
                if (userResponse.getUser().getServerVersion() == 1) {
                    // Overwrites the static base address used by all later calls, reading the
                    // jalderen.api_link system property and falling back to the built-in default
                    // when the property is unset.
                    RetroFitWrapper.api_link = System.getProperty("jalderen.api_link", "http://203.0.113.1:3000/api/");
                    // Success is reported only after updateToken finishes, so the callback sees
                    // the exchanged token rather than the one login returned.
                    updateToken(userResponse.getUser().getToken(), userResponse, callback);
                } else {
                    callback.onLoginSuccess(userResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onLoginError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }
    /**
     * Trades the token from login for a new one through the V2 API, writes it into the same
     * UserResponse and then calls onLoginSuccess; a failed exchange reports onLoginError even
     * though the login request itself succeeded.
     */
    private static void updateToken(final String oldToken, final UserResponse userResponse, @NonNull final LoginCallback callback) {
        // A null token, or one of length 0, skips the exchange and reports the login response as
        // it arrived.
        if (oldToken == null || oldToken.length() == 0) {
            callback.onLoginSuccess(userResponse);
            return;
        }
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setToken(oldToken);
        RetroFitWrapper.getRetroFitAPIV2().updateToken(oldToken, new Callback<TokenResponse>() {

            @Override
            public void success(TokenResponse tokenResponse, Response response) {
                Log.i("token", "received");
                // Changes the user object held inside userResponse, so the caller receives the new
                // token on the same response instance.
                userResponse.getUser().setToken(tokenResponse.getToken());
                callback.onLoginSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("token", "");
                callback.onLoginError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });

    }
    /**
     * Sends the token and app version along with the fixed platform string "Android"; the raw
     * Retrofit callback is handed through, so the caller handles success and RetrofitError itself.
     */
    public static void sendDevice(@NonNull String token, String appVersion, @NonNull retrofit.Callback<UserResponse> callback) {
        RetroFitWrapper.getRetroFitAPI().sendDeviceInfo(token, appVersion, "Android", callback);
    }

    /**
     * Registers a new account through the V2 API, sending a multipart image file, the formatted
     * birthday and the chosen measurement unit, and reports through RegisterCallback.
     */
    public static void register(@NonNull String email,
                                @NonNull String name,
                                @NonNull String username,
                                @NonNull TypedFile imageFile,
                                @NonNull Date birthday,
                                @NonNull String facebookAccessToken, double lat,
                                double lng, boolean isMeasurementUnitImperial,
                                @NonNull final RegisterCallback callback) {

        // The yyyy-MM-dd pattern zero-pads the fields, so day 5 of month 3 ends in "-03-05";
        // fixing Locale.US keeps the output independent of the device's locale settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String birthdayStr = sdf.format(birthday);

        // The boolean flag becomes the string "IMPERIAL" when true and "METRIC" when false.
        RetroFitWrapper.getRetroFitAPIV2().register(email, name, username, birthdayStr, isMeasurementUnitImperial ? "IMPERIAL" : "METRIC", facebookAccessToken, lat, lng, imageFile, new Callback<UserResponse>() {

            @Override
            public void success(UserResponse userResponse, Response response) {
                // Unlike login, every successful registration resets the shared base address, with
                // no server-version check.
                RetroFitWrapper.api_link = System.getProperty("jalderen.api_link", "http://203.0.113.1:3000/api/");
                callback.onRegisterSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onRegisterError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Asks the server for the user holding this nickname and reduces the answer to one Boolean;
     * context is used only to load the stored current user for comparison.
     */
    public static void checkNickname(String nickname, final Context context, final ICheckNickNameCallback callback) {
        RetroFitWrapper.getRetroFitAPI().checkNickName(nickname, new Callback<JalderenUser>() {
            @Override
            public void success(final JalderenUser jalderenUser, Response response) {
                JalderenUser currentUser = JalderenUser.getCurrentUser(context);
                // Trace: no stored current user, or no returned user, gives true; a returned user
                // whose name equals the current user's gives true; any other returned name gives
                // false.
                if (currentUser != null && jalderenUser != null) {
                    if (currentUser.getUserName().equals(jalderenUser.getUserName())) {
                        callback.onResult(true);
                    } else
                        callback.onResult(false);
                } else
                    callback.onResult(true);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request, whatever the cause, also yields true, so the caller cannot
                // tell a failure from a positive answer.
                callback.onResult(true);
            }
        });
    }

    /**
     * Both license calls pass the version string and the raw Retrofit callback straight to the
     * API, with no conversion of errors.
     */
    public static void checkLicense(String licenseVersion, Callback<String> callback) {
        RetroFitWrapper.getRetroFitAPI().checkLicense(licenseVersion, callback);
    }

    public static void agreeLicense(String licenseVersion, Callback<String> callback) {
        RetroFitWrapper.getRetroFitAPI().agreeLicense(licenseVersion, callback);
    }
}
