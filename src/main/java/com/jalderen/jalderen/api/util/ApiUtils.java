package com.jalderen.jalderen.api.util;

import android.content.Context;

import com.jalderen.jalderen.api.request.BaseRequest;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;

public class ApiUtils {

    /**
     * Validates a non null {@link BaseRequest} to see if it contains a token, latitude or longitude.
     * If missing values are found, it will try to grab that information from the current {@link
     * JalderenUser} and/or {@link JalderenGeolocationHandler#getInstance()}
     * @param request Request to validate
     * @param context Context needed to retrieve {@link JalderenUser}
     * @return {@link BaseRequest} with correct values or {@param request} if no validation needed
     */
    public static BaseRequest validateRequest(BaseRequest request, Context context) {
        JalderenUser user = null;
        JalderenGeolocationHandler.LatLng latLng = null;

        // Zero counts as missing for a coordinate, so a real latitude or longitude of exactly 0 is
        // replaced. The user and location are looked up only when something is missing.
        if (request.getToken() == null || request.getLatitude() == 0 || request.getLongitude() == 0) {
            user = JalderenUser.getCurrentUser(context.getApplicationContext());
            latLng = JalderenGeolocationHandler.getInstance().getLatLng();
        }

        if (user != null) {
            // A token already set is kept; only a null one is filled from the current user.
            request = request.setToken(request.getToken() == null ? user.getToken() : request.getToken());
        }

        // With no location available, the coordinates stay 0. Each coordinate is filled on its
        // own, so a nonzero one is never overwritten.
        if (latLng != null) {
            request = request.setLatitude(request.getLatitude() == 0 ? latLng.getLat() : request.getLatitude())
                    .setLongitude(request.getLongitude() == 0 ? latLng.getLng() : request.getLongitude());
        }

        return request;
    }
}
