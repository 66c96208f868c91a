package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the session of the signed-in Facebook stand-in
 * account. Its token string names the account ("fb-token-" + account id), so the same account
 * always gets the same token; the Graph stand-in answers only the token of the account currently
 * set by FacebookAccount.setSignedInAccount.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /**
     * The signed-in session, or null when signed out.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
