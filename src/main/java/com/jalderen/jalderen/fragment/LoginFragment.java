/*
 * Login screen with a Facebook login button, a terms checkbox that enables or disables it, a
 * privacy-policy link and a license panel the host can fade in and out. A button click reaches the
 * host activity through LoginFragmentListener only when the fragment is attached and the network
 * is available; otherwise a no-internet dialog appears. The button is hidden at creation when a
 * valid user is already stored. The host toggles the button through the public show, hide and
 * state methods.
 */
package com.jalderen.jalderen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.PrivacyPolicyActivity;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.util.NetworkUtil;
import com.jalderen.jalderen.model.JalderenUser;

/**
 * A fragment with a Facebook login button.
 * Activities that contain this fragment must implement the
 * {@link LoginFragmentListener} interface
 * to handle interaction events.
 */
public final class LoginFragment extends BaseJalderenFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so clicks after detaching are
     * ignored.
     */
    private LoginFragmentListener mListener;
    /**
     * The helper methods below null-check it because they may be called before onCreateView has
     * set it.
     */
    public  View facebookLoginButton;
    View licenseLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        facebookLoginButton = view.findViewById(R.id.facebook_login_button);
        //setup facebook button click listener
        facebookLoginButton.setOnClickListener(this);

        licenseLayout = view.findViewById(R.id.ll_license);

        JalderenUser currUser =  JalderenUser.getCurrentUser(getActivity().getApplicationContext());
       // if there is a user already logged then remove the login button
        if(currUser != null && currUser.isValid()) {
            hideLoginButton();
        }

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.login_screen));


        CheckBox cbTerms = (CheckBox) view.findViewById(R.id.cb_accept_terms);
        cbTerms.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Unchecking the box disables the login button, so logging in needs the terms
               // accepted.
               changeStateOfLoginButton(isChecked);
            }
        });

        TextView tvTerms = (TextView) view.findViewById(R.id.tv_terms);
        // The string resource holds HTML, rendered here into styled text.
        tvTerms.setText(Html.fromHtml(getString(R.string.privacy_policy_dialog)));

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyPolicy = new Intent(getContext(), PrivacyPolicyActivity.class);
                startActivity(privacyPolicy);
            }
        });


        return view;
    }

    public void showLoginButton(){
        if(facebookLoginButton !=null)facebookLoginButton .setVisibility(View.VISIBLE);
    }

    public void hideLoginButton(){
        if(facebookLoginButton !=null)facebookLoginButton .setVisibility(View.GONE);
    }

    /**
     * Takes a boxed Boolean. The checkbox passes a primitive, but a null passed from elsewhere
     * would throw on unboxing.
     */
    public void changeStateOfLoginButton(Boolean toggle){
        if(facebookLoginButton !=null) facebookLoginButton.setEnabled(toggle);
    }


    public void showLicense(){
        //fade in
        changeStateOfLoginButton(false);

        // The login button is disabled while the license shows. The panel is made visible when the
        // fade starts, so the fade-in can be seen.
        licenseLayout.animate()
                .alpha(1f)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        licenseLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The panel stays visible during the fade and becomes GONE only once it ends. This does not
     * re-enable the login button.
     */
    public void hideLicense(){
        //fade out
        licenseLayout.animate()
                .alpha(0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        licenseLayout.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both overloads store the listener, so it is set whichever one the platform calls;
        // storing it twice does no harm.
        storeListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        storeListener(context);
    }

    /**
     * Rethrows with the host named, so a host that does not implement LoginFragmentListener fails
     * as soon as the fragment attaches.
     */
    private void storeListener(Context context) {
        try {
            mListener = (LoginFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LoginFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.facebook_login_button) {
            onFacebookLoginClicked();
        }
    }

    private void onFacebookLoginClicked(){
        FragmentActivity ctx = getActivity();

        // Does nothing when detached, since the listener or activity is then null.
        if (mListener != null && ctx != null) {
            if (NetworkUtil.isNetworkAvailable(ctx)) {
                mListener.onFacebookLoginSelected();
            } else {
                showNoInternetDialog();
            }
        }
    }

    /**
     * Main minimal interface between this fragment and its parent activity.
     */
    public interface LoginFragmentListener {
        void onFacebookLoginSelected();
    }

}
