/*
 * Opens messaging for a user identified by an integer id.
 */
package com.jalderen.jalderen.fragment.callback;

public interface GoToUserMessages {

	void onMessagingSelected(int id);
}
