/*
 * Single notification sent after an account is hidden or deleted.
 */
package com.jalderen.jalderen.fragment.callback;

public interface HideDeleteCallback {

	void onAccountHideOrDelete();
}
