package com.jalderen.jalderen.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalderen.jalderen.model.callback.OnLocationAcquired;

/**
 * Keeps the device's latest position from the GPS and network providers for the whole app.
 */
public final class JalderenGeolocationHandler {

    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;

    private static JalderenGeolocationHandler instance;

    private LocationManager locationManager;
    private boolean started;
    private OnLocationAcquired listener;
    /**
     * 0/0 until the first fix.
     */
    private LatLng latLng = new LatLng(0, 0);

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (listener != null) {
                listener.onLocationSet();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private JalderenGeolocationHandler() {
    }

    public static synchronized JalderenGeolocationHandler getInstance() {
        if (instance == null) {
            instance = new JalderenGeolocationHandler();
        }
        return instance;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    public boolean isLocationAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks both providers for updates; does nothing while already started. Without the location
     * permission it stays stopped, so a later call can start it once the permission is granted.
     */
    public void start(Context context) {
        if (started) {
            return;
        }
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            started = true;
        } catch (SecurityException e) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Stops the updates. The last position and the listener are kept.
     */
    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        started = false;
    }

    /**
     * The listener is told of every new fix.
     */
    public void setListener(OnLocationAcquired listener) {
        this.listener = listener;
    }

    /**
     * Never null; 0/0 means there is no fix yet.
     */
    public LatLng getLatLng() {
        return latLng;
    }

    public static class LatLng {

        private final double lat;
        private final double lng;

        public LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
