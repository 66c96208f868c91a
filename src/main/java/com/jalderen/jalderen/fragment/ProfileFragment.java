/*
 * Shows a user's profile and sends crush, wish-list, block and report requests for it. The host
 * sets the viewed id, the own-profile flag, the new-user flag and both callbacks before the view
 * is created. onCreateView either rebuilds from the retained mUser or asks UserProfileManager for
 * the profile, and replies come back through onUserActionSuccess, which stores mUser and fills
 * every view through setUpUserProfile. The is* flags record which request is pending, so the
 * shared callbacks can tell the replies apart. The picture pager reports its 1-based page to the
 * toolbar callback, and mSliderIndex keeps the page to show again on resume.
 */
package com.jalderen.jalderen.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatEditText;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.HomeActivity;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.RemoveCallback;
import com.jalderen.jalderen.api.callback.UserActionCallback;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.manager.UsersManager;
import com.jalderen.jalderen.api.request.RequestUserBlock;
import com.jalderen.jalderen.api.request.RequestUserLike;
import com.jalderen.jalderen.api.request.RequestUserReport;
import com.jalderen.jalderen.api.request.RequestUserView;
import com.jalderen.jalderen.api.request.RequestUserWishList;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.fragment.callback.GoToUserMessages;
import com.jalderen.jalderen.fragment.callback.OnImageIndexChanged;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.model.UserPictureWrapper;
import com.jalderen.jalderen.model.util.ModelUtils;
import com.jalderen.jalderen.view.JalderenTextView;
import com.jalderen.jalderen.view.transform.BorderTransformation;
import com.jalderen.jalderen.view.util.ViewUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.MaskTransformation;

public class ProfileFragment extends BaseJalderenFragment implements UserActionCallback, RemoveCallback {

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Stores the id used by every request this fragment sends. It must be set before the view is
     * created, or fetchUserProfile sends nothing.
     */
    public void addViewId(int id) {
        profileId = id;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    /**
     * Must be set before any profile data is shown, because setUpImageSlider and the photo click
     * handlers call this callback without a null check.
     */
    public void addToolbarCallback(OnImageIndexChanged callback) {
        mToolbarCallback = callback;
    }

    public void addMessageCallback(GoToUserMessages callback) {
        mMessageCallback = callback;
    }

    @BindView(R.id.user_photo) ImageView mUserPhotoView;
    @BindView(R.id.age_text_view) JalderenTextView ageTextView;
    @BindView(R.id.looking_for_text) TextView lookingForTextView;
    @BindView(R.id.height_text_view) JalderenTextView heightTextView;
    @BindView(R.id.orientation_text_view) JalderenTextView orientationTextView;
    @BindView(R.id.status_text_view) JalderenTextView statusTextView;
    @BindView(R.id.distance_text_view) JalderenTextView distanceTextView;
    @BindView(R.id.activity_color_bar) View mActivityColorBar;
    @BindView(R.id.last_activity_text) TextView lastActivityTextView;
    @BindView(R.id.about_me_text_view) TextView aboutMeTextView;
    @BindView(R.id.profile_hero_image_slider) ViewPager heroImageSlider;

    @BindView(R.id.remove_user_panel) LinearLayout removeUserPanel;
    @BindView(R.id.report_user_text_view) JalderenTextView reportUserButton;
    @BindView(R.id.block_user_text_view) JalderenTextView blockUserButton;

    @BindView(R.id.profile_content_view)LinearLayout profileContentView;
    @BindView(R.id.profile_like_buttons) RelativeLayout profileLikeButtons;

    @BindView(R.id.profile_wishlist_button) FrameLayout wishListButton;
    @BindView(R.id.profile_crush_button) FrameLayout crushButton;
    @BindView(R.id.profile_menu_button) FrameLayout profileMenuButton;
    @BindView(R.id.profile_photo_button) ImageView profilePhotoButton;
    @BindView(R.id.profile_message_button) ImageView profileMessageButton;

    /**
     * -1 means no page has been saved; any other value is restored into the pager by onResume.
     */
    int mSliderIndex = -1;

    OnImageIndexChanged mToolbarCallback;
    GoToUserMessages mMessageCallback;
    AlertDialog mReportDialog;

    /**
     * 0 means no user has been chosen, and fetchUserProfile then skips the request.
     */
    int profileId = 0;
    /**
     * Number of pager pages: the main picture plus every sorted extra picture, so it is always at
     * least 1.
     */
    int mUserImageCount;

    /**
     * These flags mark the pending request, so the shared success and failure callbacks can decide
     * what the reply means.
     */
    boolean isCrushing = false;
    boolean isWishlisting = false;
    boolean isBlocking = false;
    boolean isReporting = false;
    boolean isMine = false;
    boolean isNewUser = false;

    ArrayList<UserPictureWrapper> mUserImageList;
    JalderenUser mUser;

    View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, mView);

        // Hides and disables the action buttons before any data arrives, so they never show on the
        // user's own profile.
        if (isMine) setUpCurrentUserProfile();

        // The instance is retained after its first onPause, so a retained new-user fragment
        // already holds mUser and redraws without a new request. In every other case the profile
        // is fetched again.
        if (getRetainInstance() && isNewUser) {
            setUpUserProfile();
        } else {
            fetchUserProfile();
        }

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.user_profile));

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the inflated layout once the fragment is finished.
        mView = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returns the pager to the page saved by setSliderIndex or by a tap on the portrait, for
        // example after coming back from the photo viewer.
        if (mSliderIndex != -1) {
            heroImageSlider.setCurrentItem(mSliderIndex);
        }
    }

    private void fetchUserProfile() {
        // With no id set there is nothing to ask for, so the views stay empty and no callback
        // fires.
        if (profileId == 0) return;

        // The request goes out with the application context, and its reply arrives in
        // onUserActionSuccess or onUserActionFailure.
        RequestUserView request = new RequestUserView(getContext().getApplicationContext()).setViewId(profileId);
        UserProfileManager.viewProfile(getContext().getApplicationContext(), request, this);
    }


    /**
     * Requires mUser to be set. It is run again after every successful user action, so all views,
     * listeners and the pager adapter are rebuilt from the newest mUser.
     */
    private void setUpUserProfile() {

        mUserImageList = FragmentUtils.sortImageListByOrder(mUser.getUserPicture());

        // The +1 is the main picture at pager position 0. For example, three extra pictures give
        // four pages.
        mUserImageCount = mUserImageList.size() + 1;

        setUpImageSlider();

        setUpVitalsBlock();

        setUpLikeButtons();

        setUpDislikeButtons();

        setUpBottomButtonAnimations();

        setUpBottomMenuButtons();

        distanceTextView.setText(ModelUtils.getDistanceStringUnits(getContext(), mUser.getDistance()));

        // The thumbnail is cut to the portrait shape, framed with the border drawable, and loaded
        // past the memory cache so a changed picture is fetched rather than reused.
        Picasso.with(getContext().getApplicationContext())
                .load(mUser.getThumbnail())
                .fit()
                .centerCrop()
                .noFade()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .transform(new MaskTransformation(getContext().getApplicationContext(), R.drawable.portrait_shape))
                .transform(new BorderTransformation(getContext().getApplicationContext(), R.drawable.portrait_shape_bg, ContextCompat.getColor(getContext(), R.color.profile_frame_color)))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mUserPhotoView);

        lastActivityTextView.setText(String.format(getContext().getString(R.string.last_activity), mUser.getLastActivity()));

        aboutMeTextView.setText(mUser.getUserProfile().getAboutYou());

        mActivityColorBar.setBackgroundColor(
                ModelUtils.getActivityColor(getContext(), mUser.getActivity()));

        // Tapping the portrait opens the viewer on the main picture, shows page 1 in the toolbar,
        // and saves page 0 so onResume returns the pager there.
        mUserPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPhotosFragment(0);
                mToolbarCallback.changeToolbarIndex(1, mUserImageCount);
                mSliderIndex = 0;
            }
        });
    }

    /**
     * Only makes the buttons invisible and unclickable. Their space stays in the layout, and the
     * other setup methods also skip adding listeners when isMine is set.
     */
    private void setUpCurrentUserProfile() {
        crushButton.setVisibility(View.INVISIBLE);
        crushButton.setClickable(false);

        wishListButton.setVisibility(View.INVISIBLE);
        wishListButton.setClickable(false);

        profilePhotoButton.setVisibility(View.INVISIBLE);
        profileMessageButton.setVisibility(View.INVISIBLE);
        profilePhotoButton.setClickable(false);
        profileMessageButton.setClickable(false);

        profileMenuButton.setVisibility(View.INVISIBLE);
        profileMenuButton.setClickable(false);
    }

    private void goToPhotosFragment(int position) {
        // The list is built in the same order as the pager: the main picture first, then the
        // sorted extras. A pager position can therefore be passed straight to the viewer as an
        // index.
        ArrayList<String> userImages = new ArrayList<>();
        userImages.add(mUser.getPicture());
        for (UserPictureWrapper pair : mUserImageList) userImages.add(pair.getPicture());

        mToolbarCallback.onPictureClick(userImages, position);
    }

    private void setUpImageSlider() {
        PagerAdapter adapter = new ImagePagerAdapter();

        heroImageSlider.setAdapter(adapter);

        // Moves to the second page only if the pager already has two or more child views. The
        // toolbar is then told the current page in 1-based form.
        if (heroImageSlider.getChildCount() >= 2) heroImageSlider.setCurrentItem(1);
        mToolbarCallback.changeToolbarIndex(heroImageSlider.getCurrentItem() + 1, mUserImageCount);

        heroImageSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0 and the toolbar counts from 1. For example, position
                // 2 shows as 3 of mUserImageCount.
                mToolbarCallback.changeToolbarIndex(position + 1, mUserImageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one ImageView per page, loading the main picture at position 0 and mUserImageList at
     * position - 1 for every other page.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object given here is the ImageView that instantiateItem returned, so removing it
            // from the container frees the page.
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return mUserImageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(ProfileFragment.this.getContext().getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Picasso.with(ProfileFragment.this.getContext().getApplicationContext())
                    .load(position == 0 ? mUser.getPicture() : mUserImageList.get(position - 1).getPicture())
                    .into(imageView);

            container.addView(imageView, 0);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a page opens the viewer at that same index, which matches the list
                    // that goToPhotosFragment builds.
                    goToPhotosFragment(position);
                }
            });


            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity is enough because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }
    }

    private void setUpVitalsBlock() {

        // An age of 0 is treated as unknown and the age view is hidden.
        ageTextView.setText(Integer.toString(mUser.getAge()));
        ageTextView.setVisibility(
                (Integer.toString(mUser.getAge()).equals("0")) ? View.GONE : View.VISIBLE);

        String lookingFor = mUser.getUserProfile().getLookingFor();

        // A literal token in the value is replaced by the app's display text. A null value leaves
        // the old text in place, and the view becomes invisible but keeps its space.
        if (lookingFor != null) lookingForTextView.setText(lookingFor.replace("HOOKUP", "Time to sciz"));
        lookingForTextView.setVisibility(
                (mUser.getUserProfile().getLookingFor() == null) ? View.INVISIBLE : View.VISIBLE);

        // The height is formatted in the user's units. A stored height of the string "0" hides the
        // view.
        String formattedHeight = ModelUtils
                .formatHeight(getContext(), mUser.getUnits(), mUser.getUserProfile().getHeight());
        heightTextView.setText(formattedHeight);
        heightTextView.setVisibility(
                mUser.getUserProfile().getHeight().equals("0") ? View.GONE : View.VISIBLE);

        if (mUser.getStatus() != null) {
            if (!mUser.getStatus().isEmpty()) {
               // Only the first letter stays uppercase. For example, "SINGLE" becomes "Single". An
               // empty status keeps the old text but stays visible, because only null hides the
               // view.
               statusTextView.setText(mUser.getStatus().substring(0, 1).toUpperCase()
                       + mUser.getStatus().substring(1).toLowerCase());
            }
        }
        statusTextView.setVisibility(
                (mUser.getStatus() == null) ? View.GONE : View.VISIBLE);

        if (mUser.getUserProfile().getOrientation() != null) {
            if (!mUser.getUserProfile().getOrientation().isEmpty()) {
                // Orientation is cased the same way as status, and it is likewise hidden only when
                // it is null.
                orientationTextView.setText(mUser.getUserProfile().getOrientation().substring(0, 1).toUpperCase()
                        + mUser.getUserProfile().getOrientation().substring(1).toLowerCase());
            }
        }

        orientationTextView.setVisibility(
                (mUser.getUserProfile().getOrientation() == null) ? View.GONE : View.VISIBLE);
    }

    private void setUpLikeButtons() {

        // The selected state comes from the last user object received, so it reflects the server's
        // answer and not the tap.
        toggleCrush();
        toggleWishList();

        // On the user's own profile the buttons are never wired, so no crush or wish-list request
        // can be sent.
        if (!isMine) {

            crushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    sendUserCrush();

                }
            });

            wishListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendUserWishList();
                }
            });
        }
    }

    private void sendUserWishList() {
        // Shows the blocking progress bar and sets the crush flag. The reply goes to
        // onUserActionSuccess, which clears the flag and refreshes both button states.
        showBlockingProgressBar();
        isCrushing = true;
        UsersManager
                .wishListUser(getContext().getApplicationContext(), new RequestUserWishList(getContext().getApplicationContext())
                        .setWishListedId(profileId), this);
    }

    private void sendUserCrush() {
        // The reply replaces mUser, and its isLiked value then decides whether the crush button is
        // selected.
        showBlockingProgressBar();
        isCrushing = true;
        UsersManager
                .crushUser(getContext().getApplicationContext(), new RequestUserLike(getContext().getApplicationContext())
                        .setLikedId(profileId), this);
    }

    private void toggleCrush() {
        crushButton.setSelected(mUser.isLiked());
    }

    private void toggleWishList() {
        wishListButton.setSelected(mUser.isWishlisted());
    }

    private void setUpDislikeButtons() {

        reportUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });

        // The label switches to unblock for a user who is already blocked. The same request is
        // sent either way.
        if (mUser.isBlocked()) {
            blockUserButton.setText(R.string.unblock_user);
        }

        blockUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendUserBlock();
            }
        });
    }

    /**
     * The blocking flag makes onUserActionSuccess leave the screen instead of redrawing the
     * profile.
     */
    private void sendUserBlock() {
        showBlockingProgressBar();
        isBlocking = true;
        UsersManager
                .blockUser(getContext().getApplicationContext(), new RequestUserBlock(getContext().getApplicationContext())
                        .setBlockedId(profileId), this);
    }

    /**
     * A successful report is answered through onRemoveSuccess, which acts only while isReporting
     * is set.
     */
    private void sendUserReport(String message) {
        showBlockingProgressBar();
        isReporting = true;
        UsersManager
                .reportUser(getContext().getApplicationContext(), new RequestUserReport(getContext().getApplicationContext())
                        .setReportId(profileId).setReportMessage(message), this);
    }

    private void setUpBottomMenuButtons() {
        if (!isMine) {
            // The photo button appears only when there is at least one extra picture, because a
            // count of 1 means only the main picture exists.
            if (mUserImageCount > 1) {
                profilePhotoButton.setVisibility(View.VISIBLE);
            }

            profilePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the viewer on the picture the pager shows and sets the toolbar to the
                    // same 1-based index.
                    goToPhotosFragment(heroImageSlider.getCurrentItem());
                    mToolbarCallback.changeToolbarIndex(heroImageSlider.getCurrentItem() + 1, mUserImageCount);
                }
            });

            profileMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user id is stored as text and parsed to an int here. A non-numeric id
                    // would throw NumberFormatException.
                    mMessageCallback.onMessagingSelected(Integer.parseInt(mUser.getId()));
                }
            });
        }
    }

    private void setUpBottomButtonAnimations() {
        if (!isMine) {
            // The display height is read once, when the listener is set up, and every later tap
            // compares against that value.
            final Display display = getActivity().getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);

            profileMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the content's bottom edge sits exactly at the display height, both
                    // views slide up by the removal panel's height to reveal it. Otherwise they
                    // slide back down.
                    if (profileContentView.getBottom() == size.y) {
                        profileContentView.startAnimation(createNewAnimation(profileContentView, true));
                        profileLikeButtons.startAnimation(createNewAnimation(profileLikeButtons, true));
                    } else {
                        profileContentView.startAnimation(createNewAnimation(profileContentView, false));
                        profileLikeButtons.startAnimation(createNewAnimation(profileLikeButtons, false));
                    }
                }
            });
        }
    }

    private TranslateAnimation createNewAnimation(View view, boolean up) {
        final View newView = view;

        // The distance is the removal panel's height, negative for up. For example, a 120-pixel
        // panel gives -120 to open it and +120 to close it again.
        final int yDelta = up ? -removeUserPanel.getHeight() : removeUserPanel.getHeight();

        // A TranslateAnimation moves only the drawing, not the view's layout position, which is
        // why the end listener lays the view out again.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, yDelta);
        animation.setDuration(180L);
        animation.setFillEnabled(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keep the view at its translated position once the animation finishes
                int left = newView.getLeft();
                // Shifting top and bottom by the same delta keeps the height. For example, a
                // bottom edge at 1920 moves to 1800 after an upward slide, so the next tap takes
                // the downward branch.
                int top = newView.getTop() + yDelta;
                int right = newView.getRight();
                int bottom = newView.getBottom() + yDelta;
                newView.layout(left, top, right, bottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    private void showReportDialog() {
        // The edit field is themed like the dialog so its colours match the light dialog style.
        final AppCompatEditText reportEditText = new AppCompatEditText(new ContextThemeWrapper(getContext(), R.style.LightAlertDialogStyle));

        mReportDialog = new AlertDialog.Builder(getActivity(), R.style.LightAlertDialogStyle)
                .setTitle(String.format(getContext().getString(R.string.report_header_string), mUser.getUserName()))
                .setMessage(R.string.report_dialog_message)
                .setView(reportEditText)
                .setPositiveButton(R.string.report_dialog_pos_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The typed text is sent exactly as entered, and an empty field sends an
                        // empty message.
                        if (mReportDialog.isShowing()) mReportDialog.dismiss();
                        sendUserReport(reportEditText.getText().toString());
                    }
                })
                .setNegativeButton(getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mReportDialog.isShowing()) mReportDialog.dismiss();
                    }
                })
                .create();

        mReportDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is opened only once the dialog is on screen, so it attaches to the
                // edit field that is now visible.
                ViewUtils.toggleKeyboard(getContext().getApplicationContext(), reportEditText, true);
            }
        });

        mReportDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Only the two buttons close the dialog, so a stray touch cannot lose the typed report.
        mReportDialog.setCanceledOnTouchOutside(false);

        mReportDialog.show();
    }

    private void showReportSuccessDialog() {
        // Reuses the mReportDialog field, so the OK handler below dismisses this success dialog
        // and not the finished report dialog.
        mReportDialog = new AlertDialog.Builder(getActivity(), R.style.LightAlertDialogStyle)
                .setTitle(R.string.report_success_dialog_title)
                .setMessage(R.string.report_success_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mReportDialog.dismiss();
                        leaveProfile();
                    }
                })
                .create();

        mReportDialog.setCanceledOnTouchOutside(false);
        mReportDialog.show();
    }

    private void leaveProfile() {
        // A block answer can come after the screen is gone; there is then nothing to leave.
        if (getActivity() == null) return;
        Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
        // CLEAR_TOP together with finishing this activity returns the user to the home screen
        // without this profile left on the back stack.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(homeIntent);
        getActivity().finish();
    }

    @Override
    public void onUserActionSuccess(UserResponse response) {
        hideBlockingProgressBar();
        // A block reply carries no profile to show, so the screen is left straight away and the
        // block flag is cleared first.
        if (isBlocking) {
            isBlocking = false;
            leaveProfile();
        } else {
            mUser = response.getUser();
            // The reply can arrive after the fragment is detached. Without a context the new user
            // is still stored, but no view is touched.
            if (getContext() != null)  {
                // The non-short-circuit OR checks both flags. Either one clears both and refreshes
                // both button states before the full redraw.
                if (isCrushing | isWishlisting) {
                    isCrushing = false;
                    isWishlisting = false;
                    toggleCrush();
                    toggleWishList();
                }

                setUpUserProfile();
            }
        }
    }

    @Override
    public void onUserActionFailure(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        // The error dialog is shown only while attached. The progress bar is hidden in every case.
        if (getContext() != null)
            showErrorDialog(getContext().getResources().getString(R.string.error), error.getStatusMessage());
    }

    @Override
    public void onRemoveSuccess(RemoveResponse response) {
        // Remove replies for anything other than a pending report are ignored, and so are replies
        // that arrive after detach. The progress bar then stays as it is.
        if (getContext() == null || !isReporting) return;

        hideBlockingProgressBar();
        isReporting = false;
        showReportSuccessDialog();
    }

    @Override
    public void onRemoveFailure(JalderenWebServiceError error) {
        hideBlockingProgressBar();
        if (getContext() != null)
            showErrorDialog(getContext().getResources().getString(R.string.error), error.getStatusMessage());
    }

    @Override
    public void onPause() {
        super.onPause();
        // From the first pause onward the instance is retained across configuration changes, which
        // lets onCreateView redraw a new user from the fields it keeps.
        setRetainInstance(true);
    }

    /**
     * Lets the host choose which pager page onResume restores, for example the page last seen in
     * the photo viewer.
     */
    public void setSliderIndex(int index) { mSliderIndex = index; }


}
