/*
 * Hands a nearby-users request built from chosen filters to the implementer.
 */
package com.jalderen.jalderen.fragment.callback;

import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;

public interface ApplyFilter {

	void onFiltersApplied(RequestRetrieveNearbyUsers request);
}
