/*
 * Shows a list of photo URLs as swipeable, zoomable pages and lets the user share the photo on
 * screen. A caller creates the fragment with newInstance, then hands over the URL list, the start
 * index and an optional toolbar callback before the view is built, because onCreateView reads all
 * three. onCreateView binds the pager and the share button, installs the adapter, jumps to the
 * start page and only then attaches the page listener. As a result the opening page is not
 * reported to the callback, and later swipes report a one-based position. Sharing goes through
 * saveImage and shareImage from TouchPhotoFragment.
 */
package com.jalderen.jalderen.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.fragment.callback.OnImageIndexChanged;
import com.jalderen.jalderen.view.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProfilePhotosFragment extends TouchPhotoFragment {

    @BindView(R.id.user_photo_pager)
    ViewPager mPager;

    @BindView(R.id.image_share_button)
    ImageView imageShareButton;

    int startItem;

    List<String> mPhotoList = new ArrayList<>();
    OnImageIndexChanged mCallback;

    public static ProfilePhotosFragment newInstance() {
        return new ProfilePhotosFragment();
    }

    public void addPhotoList(List<String> mPhotoList) {
        // Keeps the caller's list itself rather than a copy; getCount treats a null list as empty.
        this.mPhotoList = mPhotoList;
    }

    public void setStartItem(int startItem) {
        this.startItem = startItem;
    }

    public void addToolbarCallback(OnImageIndexChanged callback) {
        this.mCallback = callback;
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_photos, container, false);
        ButterKnife.bind(this, v);

        TouchImageAdapter adapter = new TouchImageAdapter();
        mPager.setAdapter(adapter);
        // Must follow setAdapter, because the pager has no pages to select until an adapter is
        // set.
        mPager.setCurrentItem(startItem);
        setUpPager();
        setUpShareButton(imageShareButton);

        return v;
    }

    @Override
    public void setUpShareButton(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages are tagged "img" + position in the adapter
                TouchImageView imageView = (TouchImageView) mPager.findViewWithTag("img" + mPager.getCurrentItem());
                // No page (the list is not kept when the screen turns), or a photo still loading or
                // that failed to load, has nothing to share yet.
                if (imageView == null || !(imageView.getDrawable() instanceof BitmapDrawable)) return;
                // shareImage is called only when saveImage returns true.
                if (saveImage(((BitmapDrawable) imageView.getDrawable()).getBitmap()))
                    shareImage();
            }
        });
    }

    private void setUpPager() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (mCallback == null)
                    return;
                // Converts the zero-based page to a one-based position: with five photos,
                // selecting page 2 sends 3 and 5.
                mCallback.changeToolbarIndex(i + 1, mPhotoList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private class TouchImageAdapter extends PagerAdapter {

        @Override public int getCount() {
            return mPhotoList == null ? 0 : mPhotoList.size();
        }

        /**
         * Each page is a new TouchImageView that Picasso fills in the background. The "img" +
         * position tag is what the share button searches for, and the view itself is returned as
         * the page key.
         */
        @Override public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            Picasso.with(container.getContext()).load(mPhotoList.get(position)).into(img);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setTag("img" + position);

            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view that instantiateItem returned, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
