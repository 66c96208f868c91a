package com.pushwoosh.function;

import com.pushwoosh.exception.PushwooshException;

/**
 * Stand-in for Pushwoosh's Result: the outcome a Pushwoosh Callback receives, data or an
 * exception.
 */
public class Result<T, E extends PushwooshException> {

    private final T data;
    private final E exception;

    private Result(T data, E exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T, E extends PushwooshException> Result<T, E> fromData(T data) {
        return new Result<>(data, null);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }

    public E getException() {
        return exception;
    }
}
