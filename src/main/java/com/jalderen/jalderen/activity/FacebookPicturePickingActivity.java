/*
 * Lets the user pick a Facebook photo and returns it to the calling activity as a local JPEG file.
 * The selection fragment reports a choice through onFacebookImageSelected, which stores it in
 * selectedPhotoData and asks for write permission on external storage when it is missing. With the
 * permission, downloadFacebookPhoto creates an image file and has Picasso load the photo into this
 * activity as its Target. onBitmapLoaded writes the bitmap to the path from getCurrentPhotoPath
 * and, on success, returns that file's Uri with RESULT_OK. Cancelling in the fragment finishes
 * with no result set.
 */
package com.jalderen.jalderen.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.fragment.FacebookPictureSelectionFragment;
import com.jalderen.jalderen.model.FbPhotoData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FacebookPicturePickingActivity extends BaseJalderenActivity implements FacebookPictureSelectionFragment
        .onFacebookSelectionListener, Target {

    /**
     * Request code that ties onRequestPermissionsResult back to the request made in
     * onFacebookImageSelected.
     */
    private static final int WRITE_PERMISSION = 21;
    public static final int FACEBOOK_REQUEST_CODE = 999;
    /**
     * Kept between the permission request and its result, because the permission callback receives
     * only grant codes, not the chosen photo.
     */
    private FbPhotoData selectedPhotoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_picture_picking);


        // On recreation the fragment manager restores the selection fragment, so adding another
        // would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }

        if (findViewById(R.id.fragment_container) != null) {
            FacebookPictureSelectionFragment selectionFragment = new FacebookPictureSelectionFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, selectionFragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant check is stored in the inherited requestRunnable rather than run here, so this
        // method itself starts no download.
        requestRunnable = new Runnable() {
            @Override
            public void run() {
                if (WRITE_PERMISSION == requestCode) {
                    // Starts false so an empty grantResults array, which Android passes when the
                    // request is interrupted, counts as denied. One denial breaks out: {GRANTED,
                    // DENIED} ends false.
                    boolean allPermissionGranted = false;
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_GRANTED) {
                            allPermissionGranted = true;
                        } else {
                            allPermissionGranted = false;
                            break;
                        }
                    }

                    if (allPermissionGranted) {
                        downloadFacebookPhoto(selectedPhotoData);
                    } else {
                        onError();
                    }
                }
            }
        };

    }

    @Override
    public void onFacebookImageSelected(FbPhotoData fbPhotoData) {
        this.selectedPhotoData = fbPhotoData;
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        if (PackageManager.PERMISSION_DENIED == result) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    WRITE_PERMISSION);
        } else {
            downloadFacebookPhoto(fbPhotoData);
        }
    }

    @Override
    public void onFacebookImageCanceled() {
        finish();
    }

    /**
     * Needs a network connection and a file to write to before any progress bar is shown. A failed
     * createImageFile ends in the generic error toast.
     */
    private void downloadFacebookPhoto(FbPhotoData fbPhotoData) {
        if (NetworkUtil.isNetworkAvailable(this)) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile == null) {
                onError();
            } else {
                showBlockingProgressBar();
                String imageUrl = "";
                // Uses the first entry of the images list when there is one, otherwise falls back
                // to the picture URL.
                if (fbPhotoData.getImages().size() > 0) {
                    imageUrl = fbPhotoData.getImages().get(0).getSource();
                } else {
                    imageUrl = fbPhotoData.getPicture();
                }
                // The activity itself is the Picasso Target, so the result arrives in
                // onBitmapLoaded or onBitmapFailed.
                Picasso.with(this).load(imageUrl).into(this);
            }
        } else {
            onNoInternetConnection();
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        FileOutputStream out = null;
        boolean written = false;
        try {
            // The same path is written here and turned into the returned Uri below, so both refer
            // to one file.
            out = new FileOutputStream(getCurrentPhotoPath());
            // Quality 100 is the highest JPEG setting. written stays false if compress reports
            // failure or if the stream cannot be opened.
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            onError();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            // Only a written file goes back to the caller, as RESULT_OK with its Uri. Otherwise the
            // activity stays open, so the user can pick again.
            if (written) {
                Uri uri = Uri.fromFile(new File(getCurrentPhotoPath()));
                Intent intent = new Intent();
                intent.setData(uri);
                setResult(RESULT_OK, intent);
                finish();
            }
            hideBlockingProgressBar();
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed download only clears the progress bar, leaving the user on the picker.
        hideBlockingProgressBar();
    }

    private void onError() {
        Toast.makeText(this, R.string.facebook_download_error_message, Toast.LENGTH_LONG).show();
    }
}
