/*
 * Static wrappers for uploading, reordering and deleting user pictures through
 * RetroFitWrapper.getRetroFitAPI(). Uploads take raw arguments and wrap the file as multipart
 * content. The swap and delete calls share the RequestPhotoMove type, replacing a null request
 * with one built from the Context and passing it through ApiUtils.validateRequest. Each result or
 * converted JalderenWebServiceError is handed to the caller's callback without further processing.
 */
package com.jalderen.jalderen.api.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalderen.jalderen.api.RetroFitWrapper;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.CreatePhotoCallback;
import com.jalderen.jalderen.api.callback.EditUserProfileCallback;
import com.jalderen.jalderen.api.callback.RemoveCallback;
import com.jalderen.jalderen.api.request.RequestPhotoMove;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.api.util.ApiUtils;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.model.JalderenUserPicture;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public final class UserPicturesManager {
    /**
     * Uploads an image file as a new picture at photoPosition, sending the caller's token and
     * coordinates, and returns the created JalderenUserPicture.
     */
    public static void createPhoto(Context context, @NonNull String authToken,
                                   @NonNull File file, double lat, double lng,
                                   int photoPosition,
                                   @NonNull final CreatePhotoCallback callback) {


        // The content type declared for the TypedFile is derived from the file's absolute path by
        // NetworkUtil.getMimeType.
        RetroFitWrapper.getRetroFitAPI().createPhoto(authToken, lat, lng, photoPosition, new TypedFile(NetworkUtil.getMimeType(file.getAbsolutePath()), file), new Callback<JalderenUserPicture>() {

            @Override
            public void success(JalderenUserPicture userPicture, Response response) {
                callback.onCreatePhotoSuccess(userPicture);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCreatePhotoError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * A null request is replaced and validated first; success returns the whole updated user
     * through the profile-edit callback rather than a picture-specific result.
     */
    public static void swapPhoto(@NonNull Context context, @Nullable RequestPhotoMove requestPhotoMove,
                                 @NonNull final EditUserProfileCallback callback) {
        requestPhotoMove = requestPhotoMove == null ? new RequestPhotoMove(context) : requestPhotoMove;
        requestPhotoMove = (RequestPhotoMove) ApiUtils.validateRequest(requestPhotoMove, context);

        RetroFitWrapper.getRetroFitAPI().swapPhoto(requestPhotoMove, new Callback<UserResponse>() {

            @Override
            public void success(UserResponse userResponse, Response response) {
                callback.onEditUserProfileSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onEditUserProfileError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Uses the same RequestPhotoMove type as swapPhoto, so one request type serves both reordering
     * and deleting; the result arrives as a RemoveResponse.
     */
    public static void deletePhoto(@NonNull Context context, @Nullable RequestPhotoMove requestPhotoMove,
                                   @NonNull final RemoveCallback callback) {
        requestPhotoMove = requestPhotoMove == null ? new RequestPhotoMove(context) : requestPhotoMove;
        requestPhotoMove = (RequestPhotoMove) ApiUtils.validateRequest(requestPhotoMove, context);

        RetroFitWrapper.getRetroFitAPI().deletePhoto(requestPhotoMove, new Callback<RemoveResponse>() {

            @Override
            public void success(RemoveResponse response, Response response2) {
                callback.onRemoveSuccess(response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onRemoveFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }
}
