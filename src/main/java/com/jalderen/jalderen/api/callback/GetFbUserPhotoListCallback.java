/*
 * Receives one page of Facebook photos as an FbPhotoPage, or a FacebookRequestError on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.facebook.FacebookRequestError;
import com.jalderen.jalderen.model.FbPhotoPage;

public interface GetFbUserPhotoListCallback {
    void onGetFbUserPhotoListSuccess(FbPhotoPage fbPhotoPage);
    void onGetFbUserPhotoListError(FacebookRequestError error);
}
