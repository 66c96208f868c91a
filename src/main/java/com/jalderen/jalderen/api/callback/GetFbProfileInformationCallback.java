/*
 * Receives Facebook profile data as an FbProfile, or a FacebookRequestError from the Facebook SDK.
 */
package com.jalderen.jalderen.api.callback;

import com.facebook.FacebookRequestError;
import com.jalderen.jalderen.model.FbProfile;

public interface GetFbProfileInformationCallback {
    void onGetFbProfileSuccess(FbProfile fbProfile);
    void onGetFbProfileError(FacebookRequestError error);
}
