/*
 * Receives the Boolean result of AuthManager.checkNickname, which has no separate error path.
 */
package com.jalderen.jalderen.api.callback;

public interface ICheckNickNameCallback {
    void onResult(Boolean isNewNickName);
}
