/*
 * Shows the side menu as six images and turns a tap on one into a DrawerActionCallbacks call.
 * onCreateView binds the images and registers the fragment as the single click listener for all of
 * them, and onClick picks the action from the tapped view's id. The contact image is handled here
 * instead, opening the Zendesk Help Center with its contact-us button shown. The other five
 * actions need setListener to have been called before a tap.
 */
package com.jalderen.jalderen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.fragment.callback.DrawerActionCallbacks;

import zendesk.support.UiConfig;
import zendesk.support.guide.HelpCenterActivity;

public class DrawerFragment extends BaseJalderenFragment implements View.OnClickListener{

    DrawerActionCallbacks mCallback;

    View mView;
    
    @BindView(R.id.sign_out_menu_image) ImageView mSignOutImageView;
    @BindView(R.id.profile_menu_image) ImageView mProfileImageView;
    @BindView(R.id.message_menu_image) ImageView mMessageImageView;
    @BindView(R.id.invite_menu_image) ImageView mInviteImageView;
    @BindView(R.id.contact_menu_image) ImageView mContactImageView;
    @BindView(R.id.connection_menu_image) ImageView mConnectionImageView;

    /**
     * Stores one callback and replaces any earlier one.
     */
    public void setListener(DrawerActionCallbacks callback){
        mCallback = callback;
    }

    public static DrawerFragment newInstance() {
        return new DrawerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_menu, container, false);

        ButterKnife.bind(this, mView);

        // Must come after ButterKnife.bind, because the image fields are null until the binding
        // assigns them.
        setUpOnClick();

        return mView;
    }
    
    private void setUpOnClick(){
        mSignOutImageView.setOnClickListener(this);
        mProfileImageView.setOnClickListener(this);
        mMessageImageView.setOnClickListener(this);
        mInviteImageView.setOnClickListener(this);
        mContactImageView.setOnClickListener(this);
        mConnectionImageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One listener serves all six images, so the tapped view's id decides the action.
        switch (v.getId()){
            case R.id.profile_menu_image:
                mCallback.goToProfileScreen();
                break;

            case R.id.sign_out_menu_image:
                mCallback.logOut();
                break;

            case R.id.invite_menu_image:
                mCallback.goToInvitation();
                break;

            case R.id.connection_menu_image:
                mCallback.goToConnections();
                break;

            case R.id.message_menu_image:
                mCallback.goToMessageNotifications();
                break;

            case R.id.contact_menu_image:
                // Stops when the fragment is detached, because the Help Center intent is built
                // from the hosting Activity.
                if(getActivity() == null) return;
                // Configure Activity with the "Contact us" button visible
                final UiConfig uiConfig = HelpCenterActivity.builder()
                        .withContactUsButtonVisible(true)
                        .config();
                // Start the Help Center Activity
                startActivity(HelpCenterActivity.builder().intent(getActivity(), uiConfig));
                break;
        }
    }
}
