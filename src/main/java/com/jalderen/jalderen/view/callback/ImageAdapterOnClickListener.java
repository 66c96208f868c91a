/*
 * Callback for a tap on a photo cell, given the cell's adapter position.
 */
package com.jalderen.jalderen.view.callback;

public interface ImageAdapterOnClickListener {
    public void onEditPhotoButtonClicked(int position);
}
