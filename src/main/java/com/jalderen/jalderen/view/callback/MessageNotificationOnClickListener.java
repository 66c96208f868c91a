/*
 * Callback for a tapped message notification, given an id and a name.
 */
package com.jalderen.jalderen.view.callback;

public interface MessageNotificationOnClickListener {
    void onMessageNotificationClicked(int id, String name);
}
