package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. The real SDK signs in through another activity
 * and hands its result back through onActivityResult; the sign-in stand-in
 * (com.facebook.login.LoginManager) reports to the registered callback itself, so no activity
 * result belongs to it.
 */
public interface CallbackManager {

    /**
     * Returns whether the result was a sign-in result: never, with the stand-in.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
