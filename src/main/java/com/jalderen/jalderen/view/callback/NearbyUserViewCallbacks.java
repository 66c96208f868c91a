/*
 * Callbacks from the nearby-user list: a row tap, a hide-button tap with user id and position, and
 * the debounced search text.
 */
package com.jalderen.jalderen.view.callback;

import com.jalderen.jalderen.api.response.NearbyUserResponse;

public interface NearbyUserViewCallbacks {

    void onUserClicked(NearbyUserResponse nearbyUserResponse);

    void onHideCrushClicked(int userId, int position);

    void onSearchTyped(String query);
}
