package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.jalderen.jalderen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the full-screen photo screens: the shown photo can be saved and shared.
 */
public abstract class TouchPhotoFragment extends Fragment {

    /**
     * The app's FileProvider authority is the package name plus this suffix; the provider shares
     * the cache's "images" folder.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";
    private static final String SHARE_FOLDER = "images";
    private static final String SHARE_FILE_NAME = "shared_photo.png";

    private Uri mSavedImageUri;

    /**
     * Makes the button share the photo on screen.
     */
    abstract void setUpShareButton(View shareButton);

    /**
     * Writes the bitmap as a PNG into the cache's images folder, overwriting the previous one, and
     * keeps its content Uri for shareImage. Returns false when it could not be written.
     */
    boolean saveImage(Bitmap bitmap) {
        Context context = getContext();
        File folder = new File(context.getCacheDir(), SHARE_FOLDER);
        folder.mkdirs();
        File file = new File(folder, SHARE_FILE_NAME);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return false;
                }
            } finally {
                out.close();
            }
            mSavedImageUri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Offers the image saved last to the apps that can receive one.
     */
    void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, mSavedImageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
