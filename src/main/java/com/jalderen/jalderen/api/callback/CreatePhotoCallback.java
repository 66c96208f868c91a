/*
 * Receives the outcome of a picture upload: the created JalderenUserPicture on success, or a
 * JalderenWebServiceError on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.model.JalderenUserPicture;

public interface CreatePhotoCallback {
    void onCreatePhotoSuccess(JalderenUserPicture userPicture);

    void onCreatePhotoError(JalderenWebServiceError error);
}
