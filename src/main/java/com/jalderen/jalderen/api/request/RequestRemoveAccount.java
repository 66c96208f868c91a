/*
 * Builds an account-removal body whose status field picks one of two AccountStatus values, plus
 * the shared token and coordinates.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

public class RequestRemoveAccount extends BaseRequest {

    /**
     * Status the account is set to: hidden or deleted
     */
    public enum AccountStatus {
        HIDDEN("HIDDEN"),
        DELETED("DELETED");

        /**
         * The text returned by toString; it matches the constant's name for both values.
         */
        String mValue;

        AccountStatus(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    transient Context mContext;

    /**
     * Stays null until setStatus is called.
     */
    AccountStatus status;

    public RequestRemoveAccount(Context context) {
        mContext = context;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public RequestRemoveAccount setStatus(AccountStatus status) {
        this.status = status;
        return this;
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestRemoveAccount setToken(String token) {
        return (RequestRemoveAccount) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestRemoveAccount setLatitude(double latitude) {
        return (RequestRemoveAccount) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestRemoveAccount setLongitude(double longitude) {
        return (RequestRemoveAccount) super.setLongitude(longitude);
    }

}
