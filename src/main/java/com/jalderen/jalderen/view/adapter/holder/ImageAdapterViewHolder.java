/*
 * Holds the views of a photo cell and forwards taps on its image to an ImageAdapterOnClickListener
 * with the holder's adapter position. Only the image gets a click listener, which is the holder
 * itself. The progress bar and edit icon are only looked up here; whoever binds the holder shows
 * or hides them.
 */
package com.jalderen.jalderen.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.callback.ImageAdapterOnClickListener;

public class ImageAdapterViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public ImageView imageView;
    public ProgressBar progressBar;
    public ImageView editIcon;
    ImageAdapterOnClickListener mCallback;

    public ImageAdapterViewHolder(View itemView, ImageAdapterOnClickListener callback) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.add_photo_image_view);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        editIcon =  (ImageView) itemView.findViewById(R.id.edit_photo_icon);
        imageView.setOnClickListener(this);
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        mCallback.onEditPhotoButtonClicked(getAdapterPosition());
    }
}
