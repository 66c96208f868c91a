/*
 * Tells the implementer which connection entry was selected.
 */
package com.jalderen.jalderen.fragment.callback;

import com.jalderen.jalderen.fragment.ConnectionFragment;

public interface ConnectionCallback {

	void onConnectionSelected(ConnectionFragment.Connection c);
}
