/*
 * Shows a dialog with one button per photo source and passes each click to listener interfaces
 * implemented by the host activity. newInstance packs the locations and button labels into the
 * argument bundle, and onCreateDialog reads them back and inflates one tagged button per location.
 * On attach, the host is cast to the listener interfaces: the pick listener is required, while the
 * swap and delete listeners are optional and stay null when the host lacks them. onClick
 * dispatches on the button's tag and then dismisses the dialog.
 */
package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalderen.jalderen.R;

import java.util.ArrayList;

public final class PhotoPickFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_BUTTON_LAYOUT = "button_layout";
    private static final String ARG_TITLE = "title";
    private static final String ARG_LOCATIONS = "locations";
    /**
     * Key for the button labels; the location enum names are stored under ARG_LOCATIONS.
     */
    private static final String ARG_LOCATION_NAMES = "locations_names";
    private ArrayList<PhotoLocation> mLocations;
    private ArrayList<String> mButtonNames;
    private String mTitle;
    @LayoutRes
    private int mButtonLayout;
    private OnPhotoPickFragmentListener mListener;
    private OnPhotoSwapListener mSwapListener;
    private OnPhotoDeleteListener mDeleteListener;

    public PhotoPickFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance
     * of this fragment.
     *
     * @param locations   The locations related to the photo
     * @param buttonNames The names of the buttons to be displayed
     * @return A new instance of fragment PhotoPickFragment.
     */
    public static PhotoPickFragment newInstance(@NonNull final ArrayList<PhotoLocation> locations,
                                                @NonNull final ArrayList<String> buttonNames,
                                                @NonNull final String title,
                                                @LayoutRes final int buttonLayout) {
        final PhotoPickFragment fragment = new PhotoPickFragment();
        final Bundle args = new Bundle();
        // Each enum is stored by its constant name, so [CAMERA, GALLERY] becomes ["CAMERA",
        // "GALLERY"], and onCreateDialog restores it with valueOf.
        final ArrayList<String> locationNames = new ArrayList<>(locations.size());
        for (final PhotoLocation location :
                locations) {
            locationNames.add(location.name());
        }
        args.putStringArrayList(ARG_LOCATIONS, locationNames);
        // Labels are matched to locations by index, so buttonNames needs at least as many entries
        // as locations; location i gets label i.
        args.putStringArrayList(ARG_LOCATION_NAMES, buttonNames);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_BUTTON_LAYOUT, buttonLayout);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates an alert dialog for selecting the photo location
     *
     * @param savedInstanceState saved from last view state
     * @return an alert dialog for selecting the photo location
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The fields are rebuilt from the arguments every time the dialog is created, so they come
        // back after recreation without any saved-state handling.
        if (getArguments() != null) {
            final ArrayList<String> locationNames = getArguments().getStringArrayList(ARG_LOCATIONS);
            final ArrayList<PhotoLocation> locations = new ArrayList<>(locationNames.size());
            for (final String name :
                    locationNames) {
                locations.add(PhotoLocation.valueOf(name));
            }
            mLocations = locations;
            mButtonNames = getArguments().getStringArrayList(ARG_LOCATION_NAMES);
            mTitle = getArguments().getString(ARG_TITLE);
            mButtonLayout = getArguments().getInt(ARG_BUTTON_LAYOUT);
        }
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LightAlertDialogStyle)
                .setTitle(mTitle)
                .setCancelable(true);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // The view is inflated with a null parent because the AlertDialog supplies the parent once
        // setView is applied.
        final View content = inflater.inflate(R.layout.fragment_photo_pick, null);
        final ViewGroup container = (ViewGroup) content.findViewById(R.id.photo_picker_button_container_view);
        for (int i = 0; i < mLocations.size(); i++) {
            final PhotoLocation location = mLocations.get(i);
            // Passing the container with attachToRoot false gives the button the container's
            // layout params without adding it; the next line adds it explicitly.
            final Button button = (Button) inflater.inflate(mButtonLayout, container, false);
            container.addView(button);
            button.setOnClickListener(this);
            // The tag carries the location, so onClick can dispatch without knowing the button's
            // position or label.
            button.setTag(location);
            button.setText(mButtonNames.get(i));
        }
        builder.setView(content);
        return builder.create();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // storeListener can be reached through either onAttach overload, and running it again only
        // reassigns the same three fields.
        storeListener(activity);

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        storeListener(context);
    }

    /**
     * The pick listener is mandatory, and a host without it fails with a ClassCastException
     * carrying the host's description. The swap and delete listeners are optional and stay null
     * when the cast fails, which onClick checks for.
     */
    private void storeListener(final Context context) {
        try {
            mListener = (OnPhotoPickFragmentListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        try {
            mSwapListener = (OnPhotoSwapListener) context;
        } catch (final ClassCastException e) {
            mSwapListener = null;
        }
        try {
            mDeleteListener = (OnPhotoDeleteListener) context;
        } catch (final ClassCastException ignored) {
            mDeleteListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing mListener turns the camera, gallery and other handlers into no-ops if a click
        // arrives after detach.
        mListener = null;
    }

    @Override
    public void onClick(final View v) {
        final Object tag = v.getTag();
        if (tag != null) {
            // For buttons built in onCreateDialog the tag is always a PhotoLocation, so the cast
            // holds for them.
            final PhotoLocation location = (PhotoLocation) tag;
            switch (location) {
                case CAMERA:
                    onCameraButtonClicked();
                    break;
                case GALLERY:
                    onGalleryButtonClicked();
                    break;
                case OTHER:
                    onOtherButtonClicked(v);
                    break;
                case SWAP:
                    if (mSwapListener != null) {
                        mSwapListener.onSwapSelected();
                    }
                    break;
                case DELETE:
                    if (mDeleteListener != null) {
                        mDeleteListener.onPhotoDelete();
                    }
                    break;
            }
        }
        // The dialog is dismissed after every click, including an untagged view, or a swap or
        // delete click when that listener is absent.
        PhotoPickFragment.this.dismiss();
    }

    private void onCameraButtonClicked() {
        if (mListener != null) {
            mListener.onCameraSelected();
        }
    }

    private void onGalleryButtonClicked() {
        if (mListener != null) {
            mListener.onGallerySelected();
        }
    }

    public void onOtherButtonClicked(final View v) {
        if (mListener != null) {
            // The host receives the button's visible label, which is the buttonNames entry at its
            // index, so several OTHER buttons are told apart only by their text.
            mListener.onOtherSelected(((Button) v).getText().toString());
        }
    }

    /**
     * Constants travel through the argument bundle by name, so renaming one changes which strings
     * valueOf accepts.
     */
    public enum PhotoLocation {
        CAMERA,
        GALLERY,
        OTHER,
        SWAP,
        DELETE
    }

    /**
     * The host activity must implement this interface, or attaching the fragment throws.
     */
    public interface OnPhotoPickFragmentListener {
        /**
         * When the camera is selected for getting a photo
         */
        void onCameraSelected();

        /**
         * When the gallery is chosen for getting a photo
         */
        void onGallerySelected();

        /**
         * When some other thing is picked for geting a photo
         *
         * @param buttonName The name of the button clicked
         */
        void onOtherSelected(String buttonName);
    }

    /**
     * This interface is optional; SWAP clicks are ignored when the host does not implement it.
     */
    public interface OnPhotoSwapListener {
        void onSwapSelected();
    }

    /**
     * This interface is optional; DELETE clicks are ignored when the host does not implement it.
     */
    public interface OnPhotoDeleteListener {
        void onPhotoDelete();
    }
}
