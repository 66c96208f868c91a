/*
 * A single-method callback that signals, with no arguments, that a location has been set.
 */
package com.jalderen.jalderen.model.callback;

public interface OnLocationAcquired {
    void onLocationSet();
}
