/*
 * Lets the user hide or delete their account, asking for confirmation through a panel that slides
 * in under the scrolling content. Taps on the hide and delete buttons choose the action (kept in
 * delete) and show or hide the panel by animating mainLayout's bottom margin. Whether the panel is
 * showing is read back from mainLayout's position, not stored. A tap on the confirm text sends a
 * HIDDEN or DELETED request through UserProfileManager.hideOrDelete behind a blocking progress
 * bar. setCallback must be called before the buttons do anything, and success is reported through
 * that callback.
 */
package com.jalderen.jalderen.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.RemoveAccountCallback;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.request.RequestRemoveAccount;
import com.jalderen.jalderen.api.response.RemoveAccountResponse;
import com.jalderen.jalderen.fragment.callback.HideDeleteCallback;
import com.jalderen.jalderen.view.JalderenButton;

/**
 * The Hide or Delete fragment
 */
public class HideDeleteFragment extends BaseJalderenFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; the ButterKnife fields below are bound against it.
     */
    View mView;

    @BindView(R.id.hide_button)
    JalderenButton hideButton;
    @BindView(R.id.delete_button)
    JalderenButton deleteButton;
    @BindView(R.id.confirm_panel)
    LinearLayout confirmPanel;
    @BindView(R.id.confirm_text_view)
    TextView confirmButton;
    @BindView(R.id.main_layout)
    ScrollView mainLayout;

    /**
     * Receives onAccountHideOrDelete after a successful request; while it is null, onClick ignores
     * every tap.
     */
    HideDeleteCallback mCallback;

    //whether delete (rather than hide) is selected
    boolean delete = false;

    /**
     * Creates the fragment with no arguments; the caller still has to supply the callback through
     * setCallback.
     */
    public static HideDeleteFragment newInstance() {

        return new HideDeleteFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_hide_delete, container, false);

        // Binding has to come before setUpButtons, which dereferences hideButton, deleteButton and
        // confirmButton.
        ButterKnife.bind(this, mView);
        setUpButtons();
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.hide_delete_profile));
        return mView;
    }

    public void setCallback(HideDeleteCallback callback) {
        mCallback = callback;
    }

    /**
     * The fragment handles all three clicks itself, and onClick tells them apart by view id.
     */
    private void setUpButtons() {
        hideButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //make sure that the callback is set before doing anything
        if (mCallback == null) return;
        // The height of mainLayout's parent, the fragment's root, tells whether the confirm panel
        // is showing. The panel is hidden while mainLayout's bottom equals size.y.
        Point size = new Point();
        size.y = ((View) mainLayout.getParent()).getHeight();

        switch (v.getId()) {
            //hide button
            case R.id.hide_button:
                //confirm panel isn't shown yet
                if (mainLayout.getBottom() == size.y) {
                    // First tap with the panel hidden slides the panel in and marks hide as the
                    // chosen action.
                    showConfirm();
                    delete = false;
                    hideButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_selected));
                } else {
                    //hide has been selected
                    if (delete == true) {
                        delete = false;
                        hideButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_selected));
                        deleteButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_enabled));
                    } else {
                        //hide has been deselected
                        hideButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_enabled));
                        // Tapping hide again while it is chosen deselects it and slides the panel
                        // out; delete stays false.
                        hideConfirm();
                    }
                }
                break;
            //delete button
            case R.id.delete_button:

                //confirm panel isn't shown yet
                if (mainLayout.getBottom() == size.y) {
                    showConfirm();
                    //set that delete has been set
                    delete = true;

                    deleteButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_selected));
                } else {
                    //delete hasn't been set yet
                    if (delete == false) {
                        //set that delete has been set
                        delete = true;
                        deleteButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_selected));
                        hideButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_enabled));
                    } else {
                        //delete has been deselected
                        deleteButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fb_login_enabled));
                        // delete is left true here, but the first branch of either button sets the
                        // flag again before the panel can be confirmed.
                        hideConfirm();
                    }
                }
                break;
            case R.id.confirm_text_view:

                // A confirm tap while the panel is hidden does nothing.
                if (mainLayout.getBottom() == size.y) {
                    break;
                }
                // The flag left by the last hide or delete tap decides which request is sent.
                if (delete == true) {

                    sendDeleteAccount();

                } else {

                    sendHideAccount();
                }
                break;
            default:
                break;

        }
    }

    private void showConfirm() {
        // The target margin is read once, before the animation starts, so the margin grows from 0
        // to the panel's height; with a 200px panel, interpolatedTime 0.5 gives a margin of 100.
        final int newBottomMargin = confirmPanel.getHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The cast requires mainLayout to sit in a RelativeLayout. Reapplying the params
                // each frame pulls mainLayout's bottom up by the margin, so it no longer equals
                // the parent height that onClick checks.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                params.bottomMargin = (int) (newBottomMargin * interpolatedTime);
                mainLayout.setLayoutParams(params);
            }
        };
        // Both slide directions take 250 ms.
        anim.setDuration(250);

        mainLayout.startAnimation(anim);
    }

    private void hideConfirm() {

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                // The panel height is read on every frame, and the margin runs back from that
                // height to 0; for a 200px panel, interpolatedTime 0.25 gives 150. Once the margin
                // reaches 0, onClick again treats the panel as hidden.
                params.bottomMargin = (int) (confirmPanel.getHeight() * (1.0f - interpolatedTime));
                mainLayout.setLayoutParams(params);
            }
        };
        anim.setDuration(250);

        mainLayout.startAnimation(anim);
    }

    /**
     * Shows a blocking progress bar that both callbacks hide; this method differs from
     * sendDeleteAccount only in the HIDDEN status it sends.
     */
    private void sendHideAccount() {
        showBlockingProgressBar();
        UserProfileManager.hideOrDelete(getContext().getApplicationContext(), new RequestRemoveAccount(getContext().getApplicationContext()).setStatus(RequestRemoveAccount.AccountStatus.HIDDEN), new RemoveAccountCallback() {
            @Override
            public void onRemoveAccountSuccess(RemoveAccountResponse removeAccountResponse) {
                hideBlockingProgressBar();
                // Hands control back to whoever set mCallback once the server has accepted the
                // change.
                mCallback.onAccountHideOrDelete();
            }

            @Override
            public void onRemoveAccountError(JalderenWebServiceError error) {
                hideBlockingProgressBar();
                // No error is shown once the screen is gone.
                if (getContext() == null) {
                    return;
                }
                showErrorDialog(getString(R.string.error), error.getStatusMessage());
            }
        });
    }

    /**
     * Same flow as sendHideAccount, but with the DELETED status.
     */
    private void sendDeleteAccount() {
        showBlockingProgressBar();
        UserProfileManager.hideOrDelete(getContext().getApplicationContext(), new RequestRemoveAccount(getContext().getApplicationContext()).setStatus(RequestRemoveAccount.AccountStatus.DELETED), new RemoveAccountCallback() {
            @Override
            public void onRemoveAccountSuccess(RemoveAccountResponse removeAccountResponse) {
                hideBlockingProgressBar();
                mCallback.onAccountHideOrDelete();
            }

            @Override
            public void onRemoveAccountError(JalderenWebServiceError error) {
                hideBlockingProgressBar();
                // No error is shown once the screen is gone.
                if (getContext() == null) {
                    return;
                }
                showErrorDialog(getString(R.string.error), error.getStatusMessage());
            }
        });
    }
}
