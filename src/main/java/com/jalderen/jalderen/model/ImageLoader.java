/*
 * Background loader that turns one image Uri into a Bitmap. It reads the image through
 * FragmentUtils.rotateImageFromUri, saves the result under the temporary name, and returns
 * whatever saveBitmap gives back. imageToLoad is only stored and handed back to callers.
 */
package com.jalderen.jalderen.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.jalderen.jalderen.fragment.util.FragmentUtils;

public final class ImageLoader extends AsyncTaskLoader<Bitmap> {
    private Uri imageUri;
    private int imageToLoad;
    private String temporaryImageName;

    public ImageLoader(Context context, Uri uri, int imageToLoad, String tempName) {
        super(context);
        this.imageUri = uri;
        this.imageToLoad = imageToLoad;
        this.temporaryImageName = tempName;
    }

    public String getTemporaryImageName() {
        return this.temporaryImageName;
    }

    @Override
    protected void onStartLoading() {
        // Every start calls forceLoad, so a new background load runs each time.
        forceLoad();
    }

    @Override
    public Bitmap loadInBackground() {
        Bitmap bitmap = FragmentUtils.rotateImageFromUri(getContext(), this.imageUri);
        if (bitmap != null) {
            return FragmentUtils.saveBitmap(getContext(), bitmap, this.temporaryImageName);
        }

        return null;
    }

    public int getImageToLoad() {
        return imageToLoad;
    }
}
