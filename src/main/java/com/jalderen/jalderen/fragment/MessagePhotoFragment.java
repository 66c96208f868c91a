package com.jalderen.jalderen.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.TouchImageView;
import com.squareup.picasso.Picasso;

/**
 * Shows one message photo, loaded from a URL, with a share button.
 */
public class MessagePhotoFragment extends TouchPhotoFragment {

    String imageUrl;
    @BindView(R.id.message_photo_view)
    TouchImageView messagePhotoView;
    View mView;
    @BindView(R.id.image_share_button)
    ImageView imageShareButton;

    public MessagePhotoFragment() {
    }

    public static MessagePhotoFragment newInstance() {
        return new MessagePhotoFragment();
    }

    /**
     * Must be called before the view is created, because setUpPhoto loads this URL in
     * onCreateView.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message_photo, container, false);
        ButterKnife.bind(this, mView);
        setUpPhoto();
        setUpShareButton(imageShareButton);
        return mView;
    }

    private void setUpPhoto() {
        Picasso.with(messagePhotoView.getContext()).load(imageUrl).into(messagePhotoView);
        messagePhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    void setUpShareButton(View shareButton) {
        imageShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the displayed drawable to be a BitmapDrawable, so a photo still loading,
                // or that failed to load, is not shared. Sharing happens only if saveImage reports
                // success.
                if (!(messagePhotoView.getDrawable() instanceof BitmapDrawable)) return;
                if (saveImage(((BitmapDrawable) messagePhotoView.getDrawable()).getBitmap())) {
                    shareImage();
                }
            }
        });
    }
}
