/*
 * Five drawer actions, four navigations plus logout, delegated to an implementer.
 */
package com.jalderen.jalderen.fragment.callback;

public interface DrawerActionCallbacks {

	void goToProfileScreen();

	void goToConnections();

	void goToInvitation();

	void goToMessageNotifications();

	void logOut();
}
