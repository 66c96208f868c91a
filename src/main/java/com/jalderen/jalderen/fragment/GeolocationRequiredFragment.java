/*
 * Shows a fixed screen inflated from fragment_geolocation_required and reports each view creation
 * to analytics.
 */
package com.jalderen.jalderen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;

public class GeolocationRequiredFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated view sends the analytics event again.
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.location_block));
        return inflater.inflate(R.layout.fragment_geolocation_required, container, false);
    }
}
