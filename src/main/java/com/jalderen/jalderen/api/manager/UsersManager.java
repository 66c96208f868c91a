/*
 * Sends actions aimed at other users (nearby search, crush, wish list, block, report, hide crush)
 * and edits to the signed-in account through the shared Retrofit API, handing each result to a
 * caller-supplied callback. Request-object methods follow one path: build a default request from
 * the context when null arrives, run it through ApiUtils.validateRequest, cast it back and send
 * it. On success, crushUser and wishListUser store the returned user, and retrieveNearbyUsers
 * stores the returned list, before invoking the callback. The editUser overloads differ in where
 * the token and coordinates come from and in whether a photo file is uploaded.
 */
package com.jalderen.jalderen.api.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalderen.jalderen.api.RetroFitWrapper;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.EditUserCallback;
import com.jalderen.jalderen.api.callback.GetUserProfileCallback;
import com.jalderen.jalderen.api.callback.RemoveCallback;
import com.jalderen.jalderen.api.callback.RetrieveUsersCallback;
import com.jalderen.jalderen.api.callback.UserActionCallback;
import com.jalderen.jalderen.api.request.RequestHideCrush;
import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;
import com.jalderen.jalderen.api.request.RequestUserBlock;
import com.jalderen.jalderen.api.request.RequestUserLike;
import com.jalderen.jalderen.api.request.RequestUserReport;
import com.jalderen.jalderen.api.request.RequestUserWishList;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.api.util.ApiUtils;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Static entry points for actions on other users and on the signed-in account. Results go to the
 * given callback, and every Retrofit failure is converted to a JalderenWebServiceError.
 */
public final class UsersManager {

    /**
     * Reads the profile for the token's account at the given coordinates. The response reaches the
     * callback without being stored locally.
     */
    public static void getUserProfile(@NonNull final String token, final double lat, final double lng, @NonNull final GetUserProfileCallback callback) {
        RetroFitWrapper.getRetroFitAPI().getUserProfile(token, lat, lng, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                callback.onGetUserProfileSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetUserProfileError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    public static void editUser(@NonNull final String token, final double latitude, final double longitude, @NonNull final JalderenUser user, @NonNull final EditUserCallback editUserCallback) {
        // Delegates with a null file, which selects the plain edit without a photo upload.
        editUser(token, latitude, longitude, user, null, editUserCallback);
    }

    public static void editUser(@NonNull final String token, final double latitude, final double longitude, @NonNull final JalderenUser user,
                                @Nullable final File file, @NonNull final EditUserCallback editUserCallback) {
        // One callback is built up front and shared by both branches, so the photo and non-photo
        // requests report their results the same way.
        Callback<UserResponse> callback = new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                editUserCallback.onEditUserSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                editUserCallback.onEditUserError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        };
        // With no file, the request includes the user's email notification status. The photo call
        // below takes the file first and has no notification-status argument.
        if (file == null) {
            RetroFitWrapper.getRetroFitAPI().editUser(token, latitude, longitude, user.getDateOfBirth(), user.getEmail(), user.getName(),
                    user.getUnits(), user.getUserName(), user.getEmailNotificationStatus(), callback);
        } else {
            // The MIME type comes from NetworkUtil applied to the file's absolute path and is sent
            // along with the file as a TypedFile.
            RetroFitWrapper.getRetroFitAPI().editUserChangePhoto(new TypedFile(NetworkUtil.getMimeType(file.getAbsolutePath()), file),
                    token, latitude, longitude, user.getDateOfBirth(), user.getEmail(), user.getName(), user.getUnits(), user.getUserName(), callback);
        }
    }

    /**
     * The token comes from the user object and the coordinates from the geolocation singleton, not
     * from parameters. Otherwise it sends the same fields as the no-file overload above.
     */
    public static void editUser(final JalderenUser user, final EditUserCallback editUserCallback) {
        // The location is read once, before the request is built, so location updates after this
        // line do not change this request.
        JalderenGeolocationHandler.LatLng latLng = JalderenGeolocationHandler.getInstance().getLatLng();
        Callback<UserResponse> callback = new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                editUserCallback.onEditUserSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                editUserCallback.onEditUserError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        };
        RetroFitWrapper.getRetroFitAPI().editUser(user.getToken(), latLng.getLat(), latLng.getLng(), user.getDateOfBirth(), user.getEmail(), user.getName(),
                user.getUnits(), user.getUserName(), user.getEmailNotificationStatus(), callback);
    }

    public static void retrieveNearbyUsers(@NonNull final Context context, @Nullable RequestRetrieveNearbyUsers requestRetrieveNearbyUsers,
                                           @NonNull final RetrieveUsersCallback retrieveUsersCallback) {
        // Passing null sends a default nearby-users request built from the application context.
        if (requestRetrieveNearbyUsers == null) {
            requestRetrieveNearbyUsers = new RequestRetrieveNearbyUsers(context.getApplicationContext());
        }
        // The cast requires validateRequest to return a RequestRetrieveNearbyUsers; otherwise a
        // ClassCastException is thrown before anything is sent.
        requestRetrieveNearbyUsers = (RequestRetrieveNearbyUsers) ApiUtils.validateRequest(requestRetrieveNearbyUsers, context);
        RetroFitWrapper.getRetroFitAPI().retrieveNearbyUsers(requestRetrieveNearbyUsers, new Callback<List<NearbyUserResponse>>() {
            @Override
            public void success(List<NearbyUserResponse> nearbyUserResponses, Response response) {
                // The list is saved only when an application context is available. The save call
                // comes before the callback, so the callback runs after it returns.
                if (context.getApplicationContext() != null) {
                    NearbyUserResponse.saveNearbyUsersToDatabase(context.getApplicationContext(), nearbyUserResponses);
                }
                retrieveUsersCallback.onRetrieveSuccess(nearbyUserResponses);
            }

            @Override
            public void failure(RetrofitError error) {
                retrieveUsersCallback.onRetrieveFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    public static void crushUser(@NonNull final Context context, @NonNull RequestUserLike requestUserLike,
                                 @NonNull final UserActionCallback userActionCallback) {
        // Despite the @NonNull annotation, a null request that reaches this check is replaced by a
        // default one built from the application context.
        if (requestUserLike == null) {
            requestUserLike = new RequestUserLike(context.getApplicationContext());
        }
        requestUserLike = (RequestUserLike) ApiUtils.validateRequest(requestUserLike, context);
        RetroFitWrapper.getRetroFitAPI().crushUser(requestUserLike, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                // The returned user is saved unconditionally before the callback fires, unlike
                // viewProfile, which skips the signed-in user.
                JalderenUser.saveUserToDatabase(context, userResponse.getUser());
                userActionCallback.onUserActionSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                userActionCallback.onUserActionFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    public static void wishListUser(@NonNull final Context context, @NonNull RequestUserWishList requestUserWishList,
                                    @NonNull final UserActionCallback userActionCallback) {
        if (requestUserWishList == null) {
            // The default request here uses the context as passed rather than its application
            // context.
            requestUserWishList = new RequestUserWishList(context);
        }
        requestUserWishList = (RequestUserWishList) ApiUtils.validateRequest(requestUserWishList, context);
        RetroFitWrapper.getRetroFitAPI().wishListUser(requestUserWishList, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                // As in crushUser, the returned user is written to the local database before the
                // callback is told of success.
                JalderenUser.saveUserToDatabase(context, userResponse.getUser());
                userActionCallback.onUserActionSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                userActionCallback.onUserActionFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    public static void blockUser(@NonNull final Context context, @NonNull RequestUserBlock requestUserBlock,
                                 @NonNull final UserActionCallback userActionCallback) {
        if (requestUserBlock == null) {
            requestUserBlock = new RequestUserBlock(context);
        }
        requestUserBlock = (RequestUserBlock) ApiUtils.validateRequest(requestUserBlock, context);
        RetroFitWrapper.getRetroFitAPI().blockUser(requestUserBlock, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                // Block results are not written to the local database; the response goes straight
                // to the callback.
                userActionCallback.onUserActionSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                userActionCallback.onUserActionFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Results come back through RemoveCallback, the same callback type that hideCrush uses, so one
     * listener can serve both calls.
     */
    public static void reportUser(@NonNull final Context context, @NonNull RequestUserReport requestUserReport, @NonNull final RemoveCallback removeCallback) {
        if (requestUserReport == null) {
            requestUserReport = new RequestUserReport(context);
        }
        requestUserReport = (RequestUserReport) ApiUtils.validateRequest(requestUserReport, context);
        RetroFitWrapper.getRetroFitAPI().reportUser(requestUserReport, new Callback<RemoveResponse>() {
            @Override
            public void success(RemoveResponse removeResponse, Response response) {
                removeCallback.onRemoveSuccess(removeResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                removeCallback.onRemoveFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Follows the same build-default, validate and send path as reportUser and reports through the
     * same RemoveCallback, with nothing stored locally.
     */
    public static void hideCrush(@NonNull final Context context, @NonNull RequestHideCrush requestHideCrush, @NonNull final RemoveCallback removeCallback) {
        if (requestHideCrush == null) {
            requestHideCrush = new RequestHideCrush(context);
        }
        requestHideCrush = (RequestHideCrush) ApiUtils.validateRequest(requestHideCrush, context);
        RetroFitWrapper.getRetroFitAPI().hideCrush(requestHideCrush, new Callback<RemoveResponse>() {
            @Override
            public void success(RemoveResponse removeResponse, Response response) {
                removeCallback.onRemoveSuccess(removeResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                removeCallback.onRemoveFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }
}
