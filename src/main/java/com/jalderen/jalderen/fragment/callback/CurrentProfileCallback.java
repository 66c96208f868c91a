/*
 * Lets a profile screen pass six account actions to an implementer.
 */
package com.jalderen.jalderen.fragment.callback;

public interface CurrentProfileCallback {

	void editProfile();
	void editPhotos();
	void editBio();
	void updateCredentials();
	void hideOrDeleteAccount();
	void viewProfile();
}
