/*
 * Drives the connections flow inside one fragment container: a category list first, then a user
 * list filtered by the chosen category, then a separate profile screen for a tapped user.
 * Fragments never hold the activity directly; each gets its callback in onAttachFragment, and the
 * profile launch carries its data as intent extras.
 */
package com.jalderen.jalderen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.fragment.ConnectionFragment;
import com.jalderen.jalderen.fragment.NearbyUserFragment;
import com.jalderen.jalderen.fragment.callback.ConnectionCallback;
import com.jalderen.jalderen.fragment.callback.GoToUserProfile;

/**
 * Lists the connection categories; a chosen one shows the users in it, and a user opens their
 * profile.
 */
public class ConnectionActivity extends BaseJalderenActivity implements ConnectionCallback, GoToUserProfile {

    /**
     * These keys and the mode value must match the ones UserProfileActivity reads from its intent,
     * which keeps its own private copies.
     */
    private static final String VIEW_ID_EXTRA = "view_id";
    private static final String USER_NAME_EXTRA = "user_name";
    private static final String MODE_EXTRA = "mode";
    private static final String PROFILE_VIEW_MODE = "profile_view";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geolocation);

        // On recreation the fragment manager restores the shown fragments.
        if (savedInstanceState != null) {
            return;
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ConnectionFragment.newInstance()).commit();
    }

    /**
     * Callbacks are set here, so fragments restored after recreation get them too.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ConnectionFragment) {
            ((ConnectionFragment) fragment).addConnectionCallback(this);
        } else if (fragment instanceof NearbyUserFragment) {
            ((NearbyUserFragment) fragment).setProfileCallback(this);
        }
    }

    @Override
    public void onConnectionSelected(ConnectionFragment.Connection c) {
        // The category is handed over as a filter before the commit, and the back stack entry lets
        // Back return to the category list.
        NearbyUserFragment nearbyUserFragment = NearbyUserFragment.newInstance();
        nearbyUserFragment.setFilter(c);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, nearbyUserFragment).addToBackStack(null).commit();
    }

    @Override
    public void goToProfile(NearbyUserResponse userResponse) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        // The id arrives as a string and is parsed here; a non-numeric id throws
        // NumberFormatException.
        intent.putExtra(VIEW_ID_EXTRA, Integer.parseInt(userResponse.getId()));
        intent.putExtra(USER_NAME_EXTRA, userResponse.getUserName());
        intent.putExtra(MODE_EXTRA, PROFILE_VIEW_MODE);
        startActivity(intent);
    }
}
