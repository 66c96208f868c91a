package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.FbGraphWrapper;
import com.jalderen.jalderen.api.callback.GetFbUserPhotoLinksCallback;
import com.jalderen.jalderen.api.callback.GetFbUserPhotoListCallback;
import com.jalderen.jalderen.model.FbPhotoData;
import com.jalderen.jalderen.model.FbPhotoPage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the user's Facebook photos in a grid, loaded a page at a time. A tapped photo is confirmed
 * in a dialog and then passed to the host activity, which must implement
 * onFacebookSelectionListener.
 */
public class FacebookPictureSelectionFragment extends Fragment {

    //the string for saving the photo list
    private static final String PHOTO_LIST = "photo_list";
    //the string for saving the selected photo
    private static final String SELECTED_PHOTO = "selected_photo";
    //number of columns in the grid
    private static final int COL_NUMBER = 3;
    //number of pictures to get from facebook each pull
    private static final int PICUTRES_PER_PULL = 25;
    //how close to the end of scrolling to pull pictures
    private static final int PICTURE_TIME_TO_PULL = 5;

    //grid adapter to hold images
    private ImageAdapter imageAdapter;
    //listener for selection of pictures
    private onFacebookSelectionListener mListener;
    //selected picture to use
    private FbPhotoData selectedData;
    //list of photos from facebook
    private ArrayList<FbPhotoData> mPhotoList;

    //the most recent call back from facebook
    private FbPhotoPage previousPage = null;
    //layout holding the progress bar
    private ViewGroup progressBarLayout;
    //stops loading from spamming
    private boolean loadingMoreImages = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The photo list and the selected photo are restored from the bundle. previousPage is not
        // saved, so the first fetch after a restore starts again from the first page, which then
        // replaces the restored list.
        super.onCreate(savedInstanceState);
        //work out the photos to show
        if (null == savedInstanceState) {
            //initialise the list
            mPhotoList = new ArrayList<>();
        } else {
            //restore the list from state
            mPhotoList = savedInstanceState.getParcelableArrayList(PHOTO_LIST);
            selectedData = savedInstanceState.getParcelable(SELECTED_PHOTO);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save the list
        outState.putParcelableArrayList(PHOTO_LIST, mPhotoList);
        outState.putParcelable(SELECTED_PHOTO, selectedData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_facebook_picture_selection, container, false);

        progressBarLayout = (ViewGroup) view.findViewById(R.id.progress_bar_layout);

        RecyclerView imageGrid = (RecyclerView) view.findViewById(R.id.facebook_grid_view);
        //init the adapter
        imageAdapter = new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setHasFixedSize(true);
        imageGrid.setLayoutManager(new GridLayoutManager(getActivity(), COL_NUMBER));
        // Loads the first page here. Later pages are requested from onBindViewHolder as the grid
        // nears its end.
        getPhotoList();

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.facebook_import));
        return view;
    }

    /**
     * Both onAttach overloads are kept because older platform versions call only the Activity one.
     * storeListener just reassigns the same field if both run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //store the listener for callbacks
        storeListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //store the listener for callbacks
        storeListener(context);
    }

    /**
     * A host without onFacebookSelectionListener fails here at attach time rather than at the
     * first selection.
     */
    private void storeListener(Context context) {
        try {
            mListener = (onFacebookSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onFacebookSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that results arriving after detach do not reach the old activity. Both uses
        // of mListener check for null.
        mListener = null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code matches the one given to setTargetFragment in onFbImageSelected. Any
        // result code other than the positive response is handled as the negative button.
        super.onActivityResult(requestCode, resultCode, data);
        //the request is from the two button dialog
        if (TwoButtonDialogFragment.TWO_BUTTON_REQUEST_CODE == requestCode) {
            //the positive button was selected
            if (TwoButtonDialogFragment.TWO_BUTTON_RESPONSE_POSITIVE == resultCode) {
                onPositiveButtonSelected();
            } else {
                //the negative button was selected
                onNegativeButtonSelected();
            }
        }
    }

    public void onNegativeButtonSelected() {
        //nothing to do here
    }

    /**
     * selectedData holds the photo tapped last, because it is set just before the dialog is shown.
     */
    public void onPositiveButtonSelected() {
        if (null != mListener) {
            mListener.onFacebookImageSelected(selectedData);
        }
    }

    /**
     * Grabs a list of photo links from Facebook
     */
    private void getPhotoList() {
        //not currently loading and there is a next page
        if (!loadingMoreImages && ((null == previousPage) || previousPage.hasNextpage())) {
            // The flag is set before the request so repeated binds near the end cannot start
            // parallel fetches. Every callback path clears it again. A null previousPage means no
            // page has loaded yet.
            loadingMoreImages = true;
            progressBarLayout.setVisibility(View.VISIBLE);
            //the callback interface
            GetFbUserPhotoListCallback callback = new GetFbUserPhotoListCallback() {
                @Override
                public void onGetFbUserPhotoListSuccess(FbPhotoPage fbPhotoPage) {
                    if (null == getActivity()) {
                        //the fragment has detached, nothing to show
                        return;
                    }
                    //check is not empty
                    if ((null != fbPhotoPage) && (null != fbPhotoPage.getData()) && (fbPhotoPage.getData().size() > 0)) {
                        //a first page replaces the photos restored from state
                        if (null == previousPage) {
                            mPhotoList.clear();
                            imageAdapter.notifyDataSetChanged();
                        }
                        //should update the next page link
                        previousPage = fbPhotoPage;
                        //now get the photos in it
                        getPhotosInList(fbPhotoPage);
                    } else {
                        // An empty or missing page ends loading and tells the host that no photos
                        // are available, even if earlier pages are already shown.
                        FacebookPictureSelectionFragment.this.loadingMoreImages = false;
                        FacebookPictureSelectionFragment.this.progressBarLayout.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.load_image_error_no_images, Toast.LENGTH_SHORT).show();

                        //no photos available
                        if (null != mListener) {
                            mListener.onFacebookImageCanceled();
                        }
                    }
                }

                @Override
                public void onGetFbUserPhotoListError(FacebookRequestError error) {
                    if (null == getActivity()) {
                        //the fragment has detached, nothing to show
                        return;
                    }
                    // previousPage is left unchanged, so the same request is made the next time
                    // getPhotoList is triggered.
                    FacebookPictureSelectionFragment.this.loadingMoreImages = false;
                    FacebookPictureSelectionFragment.this.progressBarLayout.setVisibility(View.GONE);
                    //there was an error, inform the user
                    Toast.makeText(getActivity(), R.string.load_image_error, Toast.LENGTH_SHORT).show();
                }
            };
            FbGraphWrapper.getFbUserPhotoList(previousPage, PICUTRES_PER_PULL, callback);
        }
    }

    /**
     * Grabs a list of photo links from the fb links from getPhotoList
     *
     * @param fbPhotoPage the page of photos to get the links for
     */
    private void getPhotosInList(FbPhotoPage fbPhotoPage) {
        //the call back interface
        GetFbUserPhotoLinksCallback callback = new GetFbUserPhotoLinksCallback() {
            @Override
            public void onGetFbUserPhotoLinksSuccess(ArrayList<FbPhotoData> fbPhotoDatas) {
                FacebookPictureSelectionFragment.this.mPhotoList.addAll(fbPhotoDatas);
                FacebookPictureSelectionFragment.this.imageAdapter.notifyDataSetChanged();
                // Cleared in both link callbacks. If it stayed set, no further page would ever be
                // requested.
                FacebookPictureSelectionFragment.this.loadingMoreImages = false;
                FacebookPictureSelectionFragment.this.progressBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onGetFbUserPhotoLinksError(FacebookRequestError error) {
                if (null == getActivity()) {
                    //the fragment has detached, nothing to show
                    return;
                }
                FacebookPictureSelectionFragment.this.loadingMoreImages = false;
                //there was an error, inform the user
                Toast.makeText(getActivity(), R.string.load_image_error, Toast.LENGTH_SHORT).show();
                FacebookPictureSelectionFragment.this.progressBarLayout.setVisibility(View.GONE);
            }
        };
        FbGraphWrapper.getFbUserPhotoLinks(fbPhotoPage.getData(), callback);
    }

    /**
     * Shows a dialog where the user can confirm they want the image
     * If confirmed, the selected photo is passed to the listener
     *
     * @param fbPhotoData the selected photo
     */
    public void onFbImageSelected(FbPhotoData fbPhotoData) {
        // Stored before the dialog opens so onPositiveButtonSelected can hand it to the listener
        // once the dialog returns.
        selectedData = fbPhotoData;
        //show a dialog to confirm the selection
        TwoButtonDialogFragment twoButtonDialog = TwoButtonDialogFragment.newInstance(R.string.facebook_image_select_title,
                R.string.facebook_image_select_message,
                R.string.facebook_image_select_positive,
                R.string.facebook_image_select_negative);
        //set the target fragment
        twoButtonDialog.setTargetFragment(this, TwoButtonDialogFragment.TWO_BUTTON_REQUEST_CODE);
        //show the dialog fragment
        twoButtonDialog.show(getActivity().getSupportFragmentManager(), "fragment_confirm");
    }

    /**
     * Interface used for interation with the hosting activity
     */
    public interface onFacebookSelectionListener {

        /**
         * @param data the selected photo
         */
        public void onFacebookImageSelected(FbPhotoData data);

        /**
         * Called if no facebook photos are available
         */
        public void onFacebookImageCanceled();
    }

    /**
     * The class for a single view holder
     */
    private class ImageAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public ImageView imageView;

        public ImageAdapterViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks made while the adapter is updating have no position and are ignored.
            int adapterPosition = getAdapterPosition();
            if (RecyclerView.NO_POSITION != adapterPosition) {
                FacebookPictureSelectionFragment.this.onFbImageSelected(mPhotoList.get(adapterPosition));
            }
        }
    }

    /**
     * Image grid adapter
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapterViewHolder> {

        @Override
        public ImageAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.facebook_picture, viewGroup, false);
            return new ImageAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageAdapterViewHolder holder, int position) {

            // A fetch starts only when the exact position PICTURE_TIME_TO_PULL from the end binds.
            // For example, with 25 photos that is position 20, and after the next 25 arrive it
            // becomes position 45.
            Picasso.with(getActivity())
                    .load(mPhotoList.get(position).getPicture())
                    .into(holder.imageView);
            //check if the picture is close to the end
            if (position == (getItemCount() - PICTURE_TIME_TO_PULL)) {
                //pull photos from facebook
                getPhotoList();
            }

        }

        @Override
        public int getItemCount() {
            // Reads mPhotoList directly, so every change to the list must be followed by
            // notifyDataSetChanged.
            return mPhotoList.size();
        }
    }
}
