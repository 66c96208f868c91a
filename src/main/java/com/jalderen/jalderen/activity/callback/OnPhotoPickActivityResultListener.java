/*
 * Callback contract that reports either the Uri of a picked image or a failed pick.
 */
package com.jalderen.jalderen.activity.callback;

import android.net.Uri;

public interface OnPhotoPickActivityResultListener {
    void onImageReceivedSuccess(Uri imagePath);
    void onImageReceivedError();
}
