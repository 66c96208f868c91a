/*
 * Sends profile-related requests through the shared Retrofit API and relays each outcome to a
 * caller-supplied callback. Methods that take a request object build a default one from the
 * context when null is passed, run it through ApiUtils.validateRequest and then send it. getEnums
 * instead takes the token and coordinates directly. Success handlers pass the response on
 * unchanged, except viewProfile, which first stores the fetched user locally when it is not the
 * signed-in user. The methods share no state, so each call is independent of the others.
 */
package com.jalderen.jalderen.api.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalderen.jalderen.api.RetroFitWrapper;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.EditUserProfileCallback;
import com.jalderen.jalderen.api.callback.GetEnumCallback;
import com.jalderen.jalderen.api.callback.RemoveAccountCallback;
import com.jalderen.jalderen.api.callback.UserActionCallback;
import com.jalderen.jalderen.api.request.RequestEditProfile;
import com.jalderen.jalderen.api.request.RequestRemoveAccount;
import com.jalderen.jalderen.api.request.RequestUserView;
import com.jalderen.jalderen.api.response.EnumResponse;
import com.jalderen.jalderen.api.response.RemoveAccountResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.api.util.ApiUtils;
import com.jalderen.jalderen.model.JalderenUser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static entry points for profile calls. Each method returns at once and the result reaches the
 * given callback. Every Retrofit failure is turned into a JalderenWebServiceError first.
 */
public final class UserProfileManager {

    /**
     * Fetches enumeration data for the given token and location. The coordinates are sent as
     * given, and the response goes to the callback unchanged.
     */
    public static void getEnums(@NonNull final String token, final double lat, final double lng, @NonNull final GetEnumCallback getEnumCallback) {
        RetroFitWrapper.getRetroFitAPI().enums(token, lat, lng, new Callback<EnumResponse>() {
            @Override
            public void success(EnumResponse enumResponse, Response response) {
                getEnumCallback.onGetEnumSuccess(enumResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                getEnumCallback.onGetEnumError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    public static void editUserProfile(@NonNull final Context context, @Nullable RequestEditProfile requestEditProfile,
                                       @NonNull final EditUserProfileCallback editUserProfileCallback) {
        // A null request is replaced by one built from the application context, so a caller may
        // pass null to send the default profile edit.
        if (requestEditProfile == null) {
            requestEditProfile = new RequestEditProfile(context.getApplicationContext());
        }
        // The validated result is cast back, so validateRequest must return a RequestEditProfile;
        // otherwise a ClassCastException is thrown before anything is sent.
        RequestEditProfile request = (RequestEditProfile) ApiUtils.validateRequest(requestEditProfile, context);
        // The request is unpacked into separate arguments in this fixed order. The order has to
        // match the parameter order of editUserProfile on the Retrofit interface.
        RetroFitWrapper.getRetroFitAPI().editUserProfile(request.getToken(),
                request.getLatitude(), request.getLongitude(), request.getLookingFor(), request.getOrientation(), request.getStatus(),
                request.isShowAge(), request.getHairColor(), request.getEyeColor(), request.getEthnicity(), request.getHeight(),
                request.getAboutYou(), request.getGender(), new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {

                editUserProfileCallback.onEditUserProfileSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                editUserProfileCallback.onEditUserProfileError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    public static void viewProfile(@NonNull final Context context, @Nullable RequestUserView requestUserView,
                                   @NonNull final UserActionCallback userActionCallback) {
        // Unlike editUserProfile, the default request here is built from the context as passed,
        // not from its application context.
        if (requestUserView == null) {
            requestUserView = new RequestUserView(context);
        }
        requestUserView = (RequestUserView) ApiUtils.validateRequest(requestUserView, context);
        RetroFitWrapper.getRetroFitAPI().viewProfile(requestUserView, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                // The signed-in user is looked up when the response arrives, not when the request
                // is sent.
                JalderenUser currentUser = JalderenUser.getCurrentUser(context.getApplicationContext());
                // Only other users' profiles are written to the local database, so viewing one's
                // own profile leaves the stored current user untouched. The callback is notified
                // in both cases.
                if (!userResponse.getUser().getId().equals(currentUser.getId())) {
                    JalderenUser.saveUserToDatabase(context, userResponse.getUser());
                }
                userActionCallback.onUserActionSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                userActionCallback.onUserActionFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    public static void hideOrDelete(@NonNull final Context context, @Nullable RequestRemoveAccount requestRemoveAccount,
                                    @NonNull final RemoveAccountCallback removeAccountCallback) {
        if (requestRemoveAccount == null) {
            // Passing null sends a default removal request built from the context.
            requestRemoveAccount = new RequestRemoveAccount(context);
        }
        requestRemoveAccount = (RequestRemoveAccount) ApiUtils.validateRequest(requestRemoveAccount, context);
        // The whole request object is handed to the removeProfile endpoint, and the response goes
        // to the callback without being stored.
        RetroFitWrapper.getRetroFitAPI().removeProfile(requestRemoveAccount, new Callback<RemoveAccountResponse>() {
            @Override
            public void success(RemoveAccountResponse removeAccountResponse, Response response) {
                removeAccountCallback.onRemoveAccountSuccess(removeAccountResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                removeAccountCallback.onRemoveAccountError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }
}
