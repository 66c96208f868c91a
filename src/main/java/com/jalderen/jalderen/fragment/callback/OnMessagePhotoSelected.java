/*
 * Opens a message photo when given only its URL string.
 */
package com.jalderen.jalderen.fragment.callback;

public interface OnMessagePhotoSelected {

	void goToMessagePhoto(String url);
}
