/*
 * Lets the user replace the profile picture and fill or change a two-cell grid of extra photos,
 * either as a sign-up step or, after setEditMode, as an edit screen. A tap on the top edit button
 * or a grid cell records which slot is being changed and opens a picker dialog. The chosen image
 * comes back through onImageReceivedSuccess and is processed by a Bitmap loader into a named file
 * in app storage. That file is then uploaded: the profile picture through UsersManager, grid
 * photos through UserPicturesManager. Server responses arrive on the callback methods, which save
 * the returned user locally and rebuild cellUris, the array the grid adapter draws from. The
 * hosting activity must implement both listener interfaces, checked on attach, and the complete
 * button's profile save ends the step by notifying it.
 */
package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.callback.OnPhotoPickActivityResultListener;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.CreatePhotoCallback;
import com.jalderen.jalderen.api.callback.EditUserCallback;
import com.jalderen.jalderen.api.callback.EditUserProfileCallback;
import com.jalderen.jalderen.api.callback.RemoveCallback;
import com.jalderen.jalderen.api.manager.UserPicturesManager;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.manager.UsersManager;
import com.jalderen.jalderen.api.request.RequestPhotoMove;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.fragment.callback.PhotoPickActivityListener;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.CellUri;
import com.jalderen.jalderen.model.ImageLoader;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.model.JalderenUserPicture;
import com.jalderen.jalderen.view.TitleView;
import com.jalderen.jalderen.view.adapter.holder.ImageAdapterViewHolder;
import com.jalderen.jalderen.view.callback.ImageAdapterOnClickListener;
import com.jalderen.jalderen.view.decoration.SpacesItemDecoration;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PhotoChangeFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PhotoChangeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhotoChangeFragment extends BaseJalderenFragment
        implements View.OnClickListener, OnPhotoPickActivityResultListener,
        LoaderManager.LoaderCallbacks<Bitmap>,
        EditUserProfileCallback,
        CreatePhotoCallback,
        EditUserCallback, ImageAdapterOnClickListener, RemoveCallback {

    /**
     * IMAGE_TO_LOAD and CELL_URIS are also reused as keys in the loader arguments, where CELL_URIS
     * holds a single picked Uri rather than the array.
     */
    private static final String IMAGE_TO_LOAD = "image_to_load";
    private static final String IMAGE_TO_DELETE = "image_to_delete";
    /**
     * With NUMBER_OF_CELLS also 2, the grid shows a single row of two cells.
     */
    public static final int COL_NUMBER = 2;
    /**
     * Slot index meaning the profile picture rather than a grid cell; grid cells use 0 and up, so
     * -1 cannot collide with one.
     */
    private static final int TOP_IMAGE = -1;

    /**
     * Only one image-processing loader exists under this id at a time; onLoadFinished destroys it
     * so the next pick gets a fresh loader with new arguments.
     */
    private static final int IMAGE_PROCESSING_LOADER_ID = 1;
    /**
     * Length of cellUris; server picture orders 1 and 2 map to indices 0 and 1.
     */
    private static final int NUMBER_OF_CELLS = 2;
    /**
     * The loader writes the processed profile image to this file in app storage, and
     * attemptToUploadUserProfilePicture uploads the same file.
     */
    private static final String PROFILE_TEMPORARY_IMAGE_NAME = "profile_temp_image.jpg";
    private static final String PROFILE_URI = "profile_uri";
    private static final String CELL_URIS = "uris";

    private static final String TEMPORARY_IMAGE_NAME = "temporary_image_name";
    /**
     * Grid images are written to the slot index prefixed to this name, so slot 1 becomes
     * "1cell_temp_image.jpg".
     */
    private static final String CELL_BASE_TEMPORARY_IMAGE_NAME = "cell_temp_image.jpg";

    /**
     * EDIT shows Done instead of the title bar and shows edit icons on filled cells; CREATE, the
     * default, is the sign-up step.
     */
    public enum Mode {
        EDIT,
        CREATE
    }

    private PhotoChangeFragmentInteractionListener mListener;
    /**
     * Slot the next picked image goes to; saved across recreation so a result that returns later
     * still lands in the right cell.
     */
    private int mImageToLoad = TOP_IMAGE;
    /**
     * Slot the delete action acts on; always set together with mImageToLoad.
     */
    private int mImageToDelete = TOP_IMAGE;
    private PhotoPickActivityListener mPhotoPickActivityListener;

    @BindView(R.id.top_image)
    ImageView topImage;
    @BindView(R.id.edit_photo_button)
    ImageButton editPhotoButton;
    @BindView(R.id.add_photos_grid_view)
    RecyclerView gridView;
    @BindView(R.id.title_bar)
    TitleView titleView;
    @BindView(R.id.progress_bar)
    ProgressBar topPhotoProgressBar;
    /**
     * Uri of a newly picked profile image; while non-null, loadTopImage leaves topImage alone, and
     * the profile upload runs only when it is set.
     */
    private Uri profileImageUri;
    private PhotoChangeAdapter photoChangeAdapter;
    /**
     * onCreate reads this only when there is no saved state, so setEditMode must be called before
     * the fragment is created.
     */
    Mode mMode = Mode.CREATE;

    @BindView(R.id.complete_registration_button)
    Button completeButton;

    View mView;
    /**
     * One entry per grid cell, null for an empty cell; the adapter reads it by position and uses
     * its length as the item count.
     */
    CellUri[] cellUris;

    /**
     * Set by swapPhotos and not cleared in this class, so after a swap every later profile-save
     * success also reloads the grid and top image.
     */
    boolean isSwapping = false;

    /**
     * After the server deletes a picture, removes the matching entry from the cached user using
     * the same index rule as deletePhoto, then rebuilds the grid.
     */
    @Override
    public void onRemoveSuccess(RemoveResponse response) {
        hideBlockingProgressBar();
        // Callbacks can arrive after the fragment has detached; without a context there is nothing
        // to update.
        if (getContext() == null) {
            return;
        }
        JalderenUser jalderenUser = JalderenUser.getCurrentUser(getContext().getApplicationContext());

        // A slot past the end of the picture list falls back to index 0; for example, slot 1 with
        // a one-picture list removes index 0.
        if (mImageToDelete < jalderenUser.getUserPicture().size()) {
            jalderenUser.getUserPicture().remove(mImageToDelete);
        } else {
            jalderenUser.getUserPicture().remove(0);
        }

        // Rebuilt from the remaining pictures, so the deleted cell becomes null and shows the add
        // placeholder.
        cellUris = getUserPhotoUris();

        photoChangeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveFailure(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        if (getContext() == null) {
            return;
        }
        showErrorDialog(getResources().getString(R.string.error), error.getStatusMessage());
    }

    public static PhotoChangeFragment newInstance() {
        return new PhotoChangeFragment();
    }

    public void setEditMode() {
        mMode = Mode.EDIT;
    }

    /**
     * Places each picture at its server order minus one, so order "1" fills index 0 and "2" fills
     * index 1, and leaves cells without a picture null. Each order must parse as an integer
     * between 1 and NUMBER_OF_CELLS. Entries are marked changed so the adapter loads them.
     */
    private CellUri[] getUserPhotoUris() {
        JalderenUser jalderenUser = JalderenUser.getCurrentUser(getContext().getApplicationContext());
        CellUri[] array = new CellUri[NUMBER_OF_CELLS];
        for (int i = 0; i < jalderenUser.getUserPicture().size(); i++) {
            array[Integer.parseInt(jalderenUser.getUserPicture().get(i).getOrder()) - 1] =
                    new CellUri(Uri.parse(jalderenUser.getUserPicture().get(i).getPicture()),
                            true);
        }
        return array;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over mode, so a recreated fragment keeps unsaved picks and the slot
        // being edited; otherwise edit mode starts from the server pictures and create mode from
        // an empty grid.
        if (savedInstanceState != null) {
            mImageToLoad = savedInstanceState.getInt(IMAGE_TO_LOAD);
            mImageToDelete = savedInstanceState.getInt(IMAGE_TO_DELETE);
            profileImageUri = savedInstanceState.getParcelable(PROFILE_URI);
            cellUris = (CellUri[]) savedInstanceState.getParcelableArray(CELL_URIS);
        } else if (mMode == Mode.EDIT) {
            cellUris = getUserPhotoUris();
        } else {
            cellUris = new CellUri[NUMBER_OF_CELLS];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(IMAGE_TO_LOAD, mImageToLoad);
        outState.putInt(IMAGE_TO_DELETE, mImageToDelete);
        outState.putParcelable(PROFILE_URI, profileImageUri);
        outState.putParcelableArray(CELL_URIS, cellUris);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_photo_change, container, false);

        ButterKnife.bind(this, mView);

        // These need the bound views, so ButterKnife.bind must run before them.
        configureClickListeners();
        loadTopImage();
        configureGridView();
        titleView.hideDividerView();

        if (mMode == Mode.EDIT) {
            completeButton.setText(getString(R.string.done));
            titleView.setVisibility(View.GONE);
            ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.profile_photo_change));
        } else {
            ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.reg_step_four));
        }

        return mView;
    }

    /**
     * Loads the server profile picture with Picasso and hides the spinner whether it loads or
     * fails. It is skipped while a locally picked image is pending, so that image is not
     * overwritten.
     */
    private void loadTopImage() {
        if (profileImageUri == null) {
            JalderenUser user = JalderenUser.getCurrentUser(getActivity());
            Picasso.with(getActivity())
                    .load(user.getPicture())
                    .into(topImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            topPhotoProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            topPhotoProgressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void configureGridView() {
        photoChangeAdapter = new PhotoChangeAdapter();
        gridView.setAdapter(photoChangeAdapter);
        gridView.setHasFixedSize(true);
        int spacing = getResources().getDimensionPixelSize(R.dimen.photo_column_spacing);
        gridView.addItemDecoration(new SpacesItemDecoration(spacing));
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), COL_NUMBER));
    }

    private void configureClickListeners() {
        completeButton.setOnClickListener(this);
        editPhotoButton.setOnClickListener(this);
    }

    /**
     * The support Fragment's Context overload calls this Activity overload, so storeListener runs
     * twice per attach and simply assigns the same references again.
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
     * Casts the host to both listener types and registers this fragment for pick results; a host
     * lacking either interface fails at attach with a ClassCastException.
     */
    public void storeListener(Context context) {
        try {
            mListener = (PhotoChangeFragmentInteractionListener) context;
            mPhotoPickActivityListener = (PhotoPickActivityListener) context;
            mPhotoPickActivityListener.setOnPhotoPickActivityResultListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SignupFragmentListener and PhotoPickActivityListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Unregisters only if this fragment is still the registered listener, so a newer fragment
        // registered with the same host keeps its registration.
        if (mPhotoPickActivityListener != null) {
            if (this == mPhotoPickActivityListener.getOnPhotoPickActivityResultListener())
                mPhotoPickActivityListener.setOnPhotoPickActivityResultListener(null);
            mPhotoPickActivityListener = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.complete_registration_button:
                // Read in onEditUserProfileSuccess, so only a save started from this button tells
                // the host the step is done.
                completeClicked = true;
                onCompleteClicked();
                break;
            case R.id.edit_photo_button:
                onEditPhotoButtonClicked(TOP_IMAGE);
                break;
            default:
                break;
        }
    }

    boolean completeClicked = false;

    /**
     * Requires a network connection before sending the profile edit; the result arrives at
     * onEditUserProfileSuccess or onEditUserProfileError.
     */
    private void onCompleteClicked() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showNoInternetDialog();
            return;
        }
        showBlockingProgressBar();
        UserProfileManager.editUserProfile(context.getApplicationContext(),
                FragmentUtils.createEditRequest(getContext()),
                this);
    }

    /**
     * Starts processing a picked image for the slot in mImageToLoad. For the profile slot the Uri
     * is kept and the old bitmap cleared; each slot writes its own file, so slot 0 uses
     * "0cell_temp_image.jpg" and the profile uses PROFILE_TEMPORARY_IMAGE_NAME. The blocking
     * progress bar stays until an upload callback or a failed load hides it.
     */
    @Override
    public void onImageReceivedSuccess(Uri imageUri) {
        String temporaryImageName;
        if (TOP_IMAGE == mImageToLoad) {
            profileImageUri = imageUri;

            topImage.setImageBitmap(null);

            temporaryImageName = PROFILE_TEMPORARY_IMAGE_NAME;
        } else {
            temporaryImageName = getNameForPhotoIndex(mImageToLoad);
        }

        showBlockingProgressBar();
        Bundle args = new Bundle();
        args.putParcelable(CELL_URIS, imageUri);
        args.putInt(IMAGE_TO_LOAD, mImageToLoad);
        args.putString(TEMPORARY_IMAGE_NAME, temporaryImageName);
        // Slot and file name travel in the loader arguments, so the loader carries them back to
        // onLoadFinished.
        getLoaderManager().initLoader(IMAGE_PROCESSING_LOADER_ID, args, this);
    }

    @Override
    public void onImageReceivedError() {
        Toast.makeText(getContext(), R.string.image_take_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // The picked Uri was packed under the CELL_URIS key in onImageReceivedSuccess.
        Uri imageUri = args.getParcelable(CELL_URIS);
        int index = args.getInt(IMAGE_TO_LOAD);
        String temporaryImageName = args.getString(TEMPORARY_IMAGE_NAME);

        return new ImageLoader(getActivity(), imageUri, index, temporaryImageName);
    }

    /**
     * On success the profile slot shows the bitmap and uploads its file, while a grid slot gets a
     * CellUri pointing at the written file, flagged changed so the adapter redraws it, and is
     * uploaded. On failure the spinner is hidden, a toast shown, and the slot reset to a
     * placeholder image or an empty cell.
     */
    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
        ImageLoader imageLoader = (ImageLoader) loader;
        int index = imageLoader.getImageToLoad();
        String temporaryImageName = imageLoader.getTemporaryImageName();
        if (bitmap != null) {
            if (TOP_IMAGE == index) {
                topImage.setImageBitmap(bitmap);
                attemptToUploadUserProfilePicture();
            } else {
                // An empty cell gets a new entry; an existing one is reused and flagged changed.
                if (cellUris[index] == null) {
                    cellUris[index] = new CellUri(null, true);
                } else {
                    cellUris[index].setDidChange(true);
                }
                cellUris[index].setUri(Uri.fromFile(getActivity()
                        .getFileStreamPath(temporaryImageName)));

                uploadImage(mImageToLoad);
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideBlockingProgressBar();
                }
            });
            Toast.makeText(getActivity(), R.string.photo_error, Toast.LENGTH_LONG).show();

            if (TOP_IMAGE == index) {
                topImage.setImageResource(R.drawable.sunset_hair);
            } else {
                cellUris[index] = null;
            }
        }
        photoChangeAdapter.notifyDataSetChanged();

        // Destroying the loader lets the next initLoader call build a new loader with new
        // arguments instead of handing back this finished one.
        getLoaderManager().destroyLoader(IMAGE_PROCESSING_LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    /**
     * A cell is reloaded only when its entry is flagged changed, and the flag is cleared once
     * drawn, so rebinding an unchanged cell keeps the image it already shows.
     */
    public class PhotoChangeAdapter extends RecyclerView.Adapter<ImageAdapterViewHolder> {
        @Override
        public ImageAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_photo_cell, parent, false);
            return new ImageAdapterViewHolder(view, PhotoChangeFragment.this);
        }

        @Override
        public void onBindViewHolder(final ImageAdapterViewHolder holder, final int position) {
            if (cellUris[position] != null) {
                if (cellUris[position].isDidChange()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Server pictures are http URLs loaded through Picasso; files written by the
                    // loader are loaded directly.
                    if (cellUris[position].getUri().toString().startsWith("http")) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        Picasso.with(holder.imageView.getContext())
                                .load(cellUris[position].getUri())
                                .into(holder.imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.progressBar.setVisibility(View.GONE);
                                        if (mMode == Mode.EDIT) {
                                            holder.editIcon.setVisibility(View.VISIBLE);
                                        }
                                        cellUris[position].setDidChange(false);
                                        // The add-photo background is removed only once a real
                                        // image is shown.
                                        holder.imageView.setBackground(null);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.editIcon.setVisibility(View.GONE);
                                        // Cleared on error too, so a failed download is not
                                        // retried on every rebind.
                                        cellUris[position].setDidChange(false);
                                    }
                                });
                    } else {
                        // Setting null first forces ImageView to reload, because it ignores a Uri
                        // equal to the current one and each slot reuses the same file name.
                        holder.imageView.setImageURI(null);
                        holder.imageView.setImageURI(cellUris[position].getUri());
                        if (mMode == Mode.EDIT) {
                            holder.editIcon.setVisibility(View.VISIBLE);
                        }

                        cellUris[position].setDidChange(false);
                    }
                }
            } else {
                // Empty cells show the add-photo square and no edit icon.
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setImageURI(null);
                holder.imageView.setImageBitmap(null);
                holder.imageView.setBackgroundResource(R.drawable.add_photo_square);
                if (mMode == Mode.EDIT) {
                    holder.editIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return cellUris.length;
        }
    }

    @Override
    public void onEditPhotoButtonClicked(int id) {
        mImageToLoad = id;
        mImageToDelete = id;
        showPhotoSelectionFragment();
    }

    @Override
    public void onEditUserProfileSuccess(UserResponse response) {
        hideBlockingProgressBar();
        if (getContext() == null) {
            return;
        }
        JalderenUser.saveCurrentUserToDatabase(getContext().getApplicationContext(), response.getUser());
        if (isSwapping) {
            cellUris = getUserPhotoUris();
            photoChangeAdapter.notifyDataSetChanged();
            loadTopImage();
        }
        if (completeClicked) {
            mListener.onPhotoChangeFragmentComplete();
        }
    }

    @Override
    public void onEditUserProfileError(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        // A later success, such as a swap, must not end the flow for this failed save.
        completeClicked = false;
        if (getContext() == null) {
            return;
        }
        showErrorDialog(getResources().getString(R.string.error), error.getStatusMessage());
    }

    /**
     * Uploads a grid slot's file with the current location; the server order is slot plus one, so
     * slot 0 is sent as order 1, matching getUserPhotoUris.
     */
    private void uploadImage(int order) {
        JalderenUser jalderenUser = JalderenUser.getCurrentUser(getContext().getApplicationContext());
        JalderenGeolocationHandler.LatLng latLng = JalderenGeolocationHandler.getInstance().getLatLng();
        UserPicturesManager.createPhoto(getContext().getApplicationContext(),
                jalderenUser.getToken(),
                getContext().getApplicationContext().getFileStreamPath(getNameForPhotoIndex(order)),
                latLng.getLat(),
                latLng.getLng(),
                order + 1,
                this);
    }

    private String getNameForPhotoIndex(int index) {
        return index + CELL_BASE_TEMPORARY_IMAGE_NAME;
    }

    @Override
    public void onCreatePhotoSuccess(JalderenUserPicture jalderenUserPicture) {
        hideBlockingProgressBar();
        if (getContext() == null) {
            return;
        }
        int index = Integer.parseInt(jalderenUserPicture.getOrder()) - 1;
        JalderenUser.setUserPicture(getContext().getApplicationContext(), index, jalderenUserPicture);
    }

    @Override
    public void onCreatePhotoError(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        if (getContext() == null) {
            return;
        }
        cellUris = getUserPhotoUris();
        photoChangeAdapter.notifyDataSetChanged();
        showErrorDialog(getResources().getString(R.string.error), error.getStatusMessage());
        loadTopImage();
    }

    /**
     * Uploads the processed profile file with the current location, but only when a new profile
     * image was picked.
     */
    private void attemptToUploadUserProfilePicture() {
        if (profileImageUri == null) {
            return;
        }
        JalderenUser jalderenUser = JalderenUser.getCurrentUser(getContext().getApplicationContext());
        JalderenGeolocationHandler.LatLng latLng = JalderenGeolocationHandler.getInstance().getLatLng();
        UsersManager.editUser(
                jalderenUser.getToken(),
                latLng.getLat(),
                latLng.getLng(),
                jalderenUser,
                getContext().getApplicationContext().getFileStreamPath(PROFILE_TEMPORARY_IMAGE_NAME),
                this
        );
    }

    @Override
    public void onEditUserSuccess(UserResponse response) {
        hideBlockingProgressBar();
        if (getContext() == null) {
            return;
        }
        JalderenUser.saveCurrentUserToDatabase(getContext().getApplicationContext(),
                response.getUser());
    }

    @Override
    public void onEditUserError(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        if (getContext() == null) {
            return;
        }
        showErrorDialog(getResources().getString(R.string.error), error.getStatusMessage());
        profileImageUri = null;
        loadTopImage();
    }

    public interface PhotoChangeFragmentInteractionListener {
        void onPhotoChangeFragmentComplete();
    }

    @Override
    protected void showPhotoSelectionFragment() {
        ArrayList<PhotoPickFragment.PhotoLocation> photoLocations = new ArrayList<>(3);
        ArrayList<String> values = new ArrayList<>(3);
        if (Camera.getNumberOfCameras() > 0) {
            photoLocations.add(PhotoPickFragment.PhotoLocation.CAMERA);
            values.add(getString(R.string.camera));
        }
        photoLocations.add(PhotoPickFragment.PhotoLocation.GALLERY);
        photoLocations.add(PhotoPickFragment.PhotoLocation.OTHER);

        values.add(getString(R.string.gallery));
        values.add(getString(R.string.import_facebook));


        // TOP_IMAGE is checked first because indexing cellUris with -1 would throw.
        if (mImageToLoad != TOP_IMAGE) {
            if (cellUris[mImageToLoad] != null) {
                values.add("Make Profile Picture");
                photoLocations.add(PhotoPickFragment.PhotoLocation.SWAP);
            }
        }

        JalderenUser.getCurrentUser(getContext().getApplicationContext());

        if (mImageToDelete != TOP_IMAGE) {
            if (cellUris[mImageToLoad] != null) {
                photoLocations.add(PhotoPickFragment.PhotoLocation.DELETE);
                values.add("Delete");
            }
        }

        PhotoPickFragment photoPickFragment = PhotoPickFragment.newInstance(photoLocations, values, getResources().getString(R.string.image_choose), R.layout.photo_pick_button_layout);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (isAdded()) {
            photoPickFragment.show(fragmentManager, "fragment_photo_pick");
        }
    }

    /**
     * Picks the picture id by the same slot-or-first rule that onRemoveSuccess uses to drop it
     * from the cache, so the two must stay in step; the fallback reads index 0, so at least one
     * cached picture is required.
     */
    public void deletePhoto() {
        showBlockingProgressBar();
        JalderenUser jalderenUser = JalderenUser.getCurrentUser(getContext().getApplicationContext());
        int userPictureId;
        if (mImageToDelete < jalderenUser.getUserPicture().size()) {
            userPictureId =
                    Integer.parseInt(
                            jalderenUser.getUserPicture().get(mImageToDelete).getId());
        } else {
            userPictureId =
                    Integer.parseInt(
                            jalderenUser.getUserPicture().get(0).getId());
        }

        RequestPhotoMove request = new RequestPhotoMove(getContext().getApplicationContext())
                .setUserPictureId(userPictureId);

        UserPicturesManager.deletePhoto(getContext().getApplicationContext(), request, this);
    }

    /**
     * Asks the server to make the chosen grid picture the profile picture; clearing
     * profileImageUri and setting isSwapping lets the success callback reload the top image and
     * grid from the returned user.
     */
    public void swapPhotos() {
        showBlockingProgressBar();
        isSwapping = true;
        profileImageUri = null;
        JalderenUser jalderenUser = JalderenUser.getCurrentUser(getContext().getApplicationContext());
        int userPictureId;
        if (mImageToLoad < jalderenUser.getUserPicture().size()) {
            userPictureId =
                    Integer.parseInt(
                            jalderenUser.getUserPicture().get(mImageToLoad).getId());
        } else {
            userPictureId =
                    Integer.parseInt(
                            jalderenUser.getUserPicture().get(0).getId());
        }

        RequestPhotoMove request = new RequestPhotoMove(getContext().getApplicationContext())
                .setUserPictureId(userPictureId);

        UserPicturesManager.swapPhoto(getContext().getApplicationContext(), request, this);
    }
}
