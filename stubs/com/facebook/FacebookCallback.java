package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: receives the outcome of a sign-in started
 * through com.facebook.login.LoginManager.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
