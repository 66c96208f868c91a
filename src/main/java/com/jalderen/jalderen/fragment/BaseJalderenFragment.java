package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.support.v4.app.Fragment;

import com.jalderen.jalderen.R;

import java.util.ArrayList;

/**
 * Base class for screens whose host activity implements BaseJalderenFragmentListener. Every helper
 * below does nothing while the fragment is detached.
 */
public abstract class BaseJalderenFragment extends Fragment {


    /*
     *  PRIVATE MEMBERS
     */

    /**
     * Store reference to listener defined by parent activity which implements several callbacks
     * like error reporting and handling.
     */
    private BaseJalderenFragmentListener mBaseJalderenFragmentListener = null;

    /*
     *  METHODS
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        storeListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        storeListener(context);
    }

    /**
     * Throws at attach time if the host lacks the interface.
     */
    private void storeListener(Context context) {
        try {
            mBaseJalderenFragmentListener = (BaseJalderenFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement NoInternetConnectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so the helpers become no-ops after detach.
        mBaseJalderenFragmentListener = null;
    }

    /**
     * Show error in case no internet connection present.
     */
    protected void showNoInternetDialog() {
        if (mBaseJalderenFragmentListener != null) {
            mBaseJalderenFragmentListener.onNoInternetConnection();
        }
    }

    /**
     * Show a Blocking progress bar.
     */
    protected void showBlockingProgressBar() {
        if (mBaseJalderenFragmentListener != null) {
            mBaseJalderenFragmentListener.showBlockingProgressBar();
        }
    }

    /**
     * Hide any blocking progress bar.
     */
    protected void hideBlockingProgressBar() {
        if (mBaseJalderenFragmentListener != null) {
            mBaseJalderenFragmentListener.hideBlockingProgressBar();
        }
    }

    /**
     * Pass message to hosting activity to display it in a standard dialog popup.
     *
     * @param title
     * @param message
     */
    protected void showErrorDialog(String title, String message) {
        if (mBaseJalderenFragmentListener != null) {
            mBaseJalderenFragmentListener.showErrorDialog(title, message);
        }
    }

    /**
     * Show a progress bar dialog with a message.
     *
     * @param message
     */
    protected void showMessageProgressBar(String message) {
        if (mBaseJalderenFragmentListener != null) {
            mBaseJalderenFragmentListener.showMessageProgressBar(message);
        }
    }

    /**
     * Check whether a progress dialog is already shown to avoid multiple blocking progress dialogs.
     */
    protected boolean progressDialogIsShowing() {
        // A detached fragment always reports false.
        if (mBaseJalderenFragmentListener != null) {
            return mBaseJalderenFragmentListener.progressDialogIsShowing();
        }

        return false;
    }

    /**
     * Show photo picker that grants access to camera, gallery and other providers via third party
     * apps.
     */
    protected void showPhotoSelectionFragment() {
        // Prepare list of photo locations to show, only camera if camera is present
        int numCameras = Camera.getNumberOfCameras();
        // A capacity of 3 covers camera, gallery and other. The two lists are parallel: label i
        // describes location i, so any addition must go into both at the same index.
        ArrayList<PhotoPickFragment.PhotoLocation> photoLocations = new ArrayList<>(3);
        ArrayList<String> photoLabels = new ArrayList<>(3);
        // The camera is offered only when the device reports at least one. With none, the sheet
        // has two entries, GALLERY and OTHER.
        if (numCameras>0) {
            photoLocations.add(PhotoPickFragment.PhotoLocation.CAMERA);
            photoLabels.add(getString(R.string.camera));
        }
        // Add gallery and other.
        photoLocations.add(PhotoPickFragment.PhotoLocation.GALLERY);
        photoLocations.add(PhotoPickFragment.PhotoLocation.OTHER);
        photoLabels.add(getString(R.string.gallery));
        // This label pairs with OTHER, the last location added.
        photoLabels.add(getString(R.string.import_facebook));

        PhotoPickFragment bottomSheetFragment = PhotoPickFragment.newInstance(photoLocations, photoLabels,
                getResources().getString(R.string.image_choose), R.layout.photo_pick_button_layout);
        // This must run while attached, because it uses the activity's fragment manager.
        bottomSheetFragment.show(getActivity().getSupportFragmentManager(), "fragment_photo_pick");
    }

    /**
     * Interface that must be implemented by the activity hosting the fragment.
     * It exposes a number of utility functions like showing progress bars and displaying errors.
     */
    public interface BaseJalderenFragmentListener {

        /**
         * Show error message if no internet.
         */
        void onNoInternetConnection();

        /**
         * Show a Blocking progress bar.
         */
        void showBlockingProgressBar();

        /**
         * Hide any blocking progress bar.
         */
        void hideBlockingProgressBar();

        /**
         * Show an error in a sensible alert dialog.
         *
         * @param title
         * @param description
         */
        void showErrorDialog(String title, String description);

        /**
         * Show a progress bar dialog with a message.
         *
         * @param message
         */
        void showMessageProgressBar(String message);

        /**
         * Check whether a progress dialog is already showing.
         */
        boolean progressDialogIsShowing();
    }
}
