/*
 * Receives the photo entries fetched from Facebook as an ArrayList of FbPhotoData, or a
 * FacebookRequestError on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.facebook.FacebookRequestError;
import com.jalderen.jalderen.model.FbPhotoData;

import java.util.ArrayList;

public interface GetFbUserPhotoLinksCallback {
    void onGetFbUserPhotoLinksSuccess(ArrayList<FbPhotoData> result);
    void onGetFbUserPhotoLinksError(FacebookRequestError error);
}
