/*
 * Receives each contact as it is found, followed by one finish or failure signal.
 */
package com.jalderen.jalderen.async.callback;

import com.jalderen.jalderen.model.InviteContact;

public interface ContactAddedCallback {

    void onContactAdded(InviteContact contact);

    void onFinished(String msg);

    void onFailed();
}
