package com.jalderen.jalderen.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.callback.OnPhotoPickActivityResultListener;
import com.jalderen.jalderen.fragment.BaseJalderenFragment;
import com.jalderen.jalderen.fragment.ErrorDialogFragment;
import com.jalderen.jalderen.fragment.PhotoPickFragment;
import com.jalderen.jalderen.fragment.ProgressDialogFragment;
import com.jalderen.jalderen.fragment.callback.PhotoPickActivityListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every Jalderen screen. It shows the blocking progress and error dialogs its fragments
 * ask for, takes photos with the camera (request 111) or picks them from the gallery (request 112)
 * and hands the result to the registered OnPhotoPickActivityResultListener.
 */
public class BaseJalderenActivity extends AppCompatActivity implements
        BaseJalderenFragment.BaseJalderenFragmentListener,
        PhotoPickActivityListener,
        PhotoPickFragment.OnPhotoPickFragmentListener {

    protected static final int CAMERA_REQUEST_CODE = 111;
    protected static final int GALLERY_REQUEST_CODE = 112;
    private static final String PROGRESS_DIALOG_TAG = "fragment_progress";
    private static final String ERROR_DIALOG_TAG = "fragment_error";

    /**
     * Work a subclass leaves for later, typically from onActivityResult or
     * onRequestPermissionsResult. It runs once the activity is resumed and is then cleared.
     */
    protected Runnable requestRunnable;

    private OnPhotoPickActivityResultListener mOnPhotoPickActivityResultListener;
    private ProgressDialogFragment mProgressDialogFragment;
    private String mCurrentPhotoPath;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (requestRunnable != null) {
            Runnable runnable = requestRunnable;
            requestRunnable = null;
            runnable.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CAMERA_REQUEST_CODE != requestCode && GALLERY_REQUEST_CODE != requestCode) {
            return;
        }
        // A cancelled pick is not an error, so nothing is delivered.
        if (RESULT_OK != resultCode || mOnPhotoPickActivityResultListener == null) {
            return;
        }
        // The camera writes to the file made by createImageFile; the gallery returns a content Uri.
        Uri imageUri = null;
        if (CAMERA_REQUEST_CODE == requestCode) {
            if (mCurrentPhotoPath != null) {
                imageUri = Uri.fromFile(new File(mCurrentPhotoPath));
            }
        } else if (data != null) {
            imageUri = data.getData();
        }
        if (imageUri != null) {
            mOnPhotoPickActivityResultListener.onImageReceivedSuccess(imageUri);
        } else {
            mOnPhotoPickActivityResultListener.onImageReceivedError();
        }
    }

    /*
     * BaseJalderenFragmentListener
     */

    @Override
    public void onNoInternetConnection() {
        showErrorDialog(ErrorDialogFragment.newInstance(R.string.error, R.string.error_unknown));
    }

    @Override
    public void showBlockingProgressBar() {
        if (progressDialogIsShowing()) {
            return;
        }
        showProgressDialog(null);
    }

    @Override
    public void hideBlockingProgressBar() {
        // After recreation the restored dialog is only known by its tag.
        ProgressDialogFragment dialog = mProgressDialogFragment != null ? mProgressDialogFragment
                : (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        mProgressDialogFragment = null;
        // A dialog whose activity is gone has no fragment manager left to remove it from.
        if (dialog != null && dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showErrorDialog(String title, String description) {
        showErrorDialog(ErrorDialogFragment.newInstance(title, description));
    }

    private void showErrorDialog(ErrorDialogFragment errorDialogFragment) {
        // Callers include network callbacks that can arrive after the state is saved.
        getSupportFragmentManager().beginTransaction().add(errorDialogFragment, ERROR_DIALOG_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void showMessageProgressBar(String message) {
        // The message is read when the dialog is created, so a showing dialog is replaced.
        hideBlockingProgressBar();
        showProgressDialog(message);
    }

    @Override
    public boolean progressDialogIsShowing() {
        return mProgressDialogFragment != null;
    }

    private void showProgressDialog(String message) {
        mProgressDialogFragment = new ProgressDialogFragment();
        mProgressDialogFragment.setMessage(message);
        // Callers include network callbacks that can arrive after the state is saved.
        getSupportFragmentManager().beginTransaction().add(mProgressDialogFragment, PROGRESS_DIALOG_TAG)
                .commitAllowingStateLoss();
    }

    /*
     * PhotoPickActivityListener
     */

    @Override
    public void setOnPhotoPickActivityResultListener(OnPhotoPickActivityResultListener activityResultListener) {
        mOnPhotoPickActivityResultListener = activityResultListener;
    }

    @Override
    public OnPhotoPickActivityResultListener getOnPhotoPickActivityResultListener() {
        return mOnPhotoPickActivityResultListener;
    }

    /*
     * OnPhotoPickFragmentListener
     */

    @Override
    public void onCameraSelected() {
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
        }
        if (photoFile == null) {
            onPhotoPickError();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
        startPhotoPickActivity(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onGallerySelected() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startPhotoPickActivity(intent, GALLERY_REQUEST_CODE);
    }

    @Override
    public void onOtherSelected(String buttonName) {
        onOtherImageSelectionOptionChosen(buttonName);
    }

    /**
     * Called with the label of the "other" photo source button. Screens that offer such a source
     * override this; by default nothing happens.
     */
    public void onOtherImageSelectionOptionChosen(String buttonName) {
    }

    private void startPhotoPickActivity(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            onPhotoPickError();
        }
    }

    private void onPhotoPickError() {
        if (mOnPhotoPickActivityResultListener != null) {
            mOnPhotoPickActivityResultListener.onImageReceivedError();
        }
    }

    /**
     * Creates an empty, uniquely named JPEG file in the app's pictures directory (or its cache
     * directory when external storage is unavailable) and remembers its path.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = getCacheDir();
        }
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The path of the file made by the last createImageFile call.
     */
    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }
}
