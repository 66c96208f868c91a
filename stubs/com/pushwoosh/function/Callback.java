package com.pushwoosh.function;

import android.support.annotation.NonNull;

import com.pushwoosh.exception.PushwooshException;

/**
 * Stand-in for Pushwoosh's Callback: receives the Result of an asynchronous Pushwoosh call.
 */
public interface Callback<T, E extends PushwooshException> {

    void process(@NonNull Result<T, E> result);
}
