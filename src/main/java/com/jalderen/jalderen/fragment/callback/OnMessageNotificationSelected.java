/*
 * Opens a message thread given the sender's id and display name.
 */
package com.jalderen.jalderen.fragment.callback;

public interface OnMessageNotificationSelected {

	void goToMessageThread(int senderId, String senderName);
}
