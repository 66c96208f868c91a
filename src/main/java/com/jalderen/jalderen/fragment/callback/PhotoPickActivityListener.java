/*
 * Holds the listener for photo-pick activity results, so one side can register it and another
 * fetch it.
 */
package com.jalderen.jalderen.fragment.callback;

import com.jalderen.jalderen.activity.callback.OnPhotoPickActivityResultListener;

public interface PhotoPickActivityListener {

	void setOnPhotoPickActivityResultListener(OnPhotoPickActivityResultListener activityResultListener);

	OnPhotoPickActivityResultListener getOnPhotoPickActivityResultListener();
}
