/*
 * Passes a nearby user's response object on to open their profile.
 */
package com.jalderen.jalderen.fragment.callback;

import com.jalderen.jalderen.api.response.NearbyUserResponse;

public interface GoToUserProfile {

	void goToProfile(NearbyUserResponse user);
}
