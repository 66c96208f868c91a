package com.jalderen.jalderen.api;

public class ErrorConstants {

    public static final String UNKNOWN_AUTH_STRING = "No authentication challenges found";

    public static final int UNAUTHORIZED = 401;

    //error code which means user cant use the app on this moment
    public static final int USER_NOT_ALLOWED = 403;
}
