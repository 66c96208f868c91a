package com.pushwoosh.exception;

/**
 * Stand-in for Pushwoosh's PushwooshException: the error side of a Pushwoosh Result.
 */
public class PushwooshException extends Exception {

    public PushwooshException(String message) {
        super(message);
    }
}
