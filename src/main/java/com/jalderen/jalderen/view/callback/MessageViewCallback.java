/*
 * Callback for a tapped image in a message, given the image URL.
 */
package com.jalderen.jalderen.view.callback;

public interface MessageViewCallback {
    void onImageClick(String url);
}
