/*
 * Base class for screens that need location. From onStart to onStop it keeps the shared
 * JalderenGeolocationHandler running with this activity as listener, and it moves to
 * GeolocationRequiredActivity whenever location cannot be had. startGeolocativeServices asks for
 * fine-location permission if it is missing, and redirects when the handler reports location
 * unavailable. A handler post retries the start every ten seconds until the handler reports
 * started, and GpsChangeReceiver redirects when both providers are turned off. onStop cancels the
 * retries, stops the handler and unregisters the receiver, so onStart and onStop must stay paired.
 */
package com.jalderen.jalderen.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.callback.OnLocationAcquired;

abstract class GeolocativeActivity extends BaseJalderenActivity implements OnLocationAcquired{

    /**
     * Created on the thread that builds the activity, so the retries run on that thread.
     */
    Handler retryHandler = new Handler();
    private static final int TEN_SECONDS = 10000;

    @Override
    public void onStart(){
        super.onStart();
        startGeolocativeServices();
        // Example: at 10 s, if the handler is not started, it is started and the check reposts
        // itself for 20 s. Once isStarted is true the chain ends. The first check is posted even
        // while a permission request is pending.
        retryHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The retry starts the handler without setListener, so the listener stays whatever
                // startGeolocativeServices last set.
                if(!JalderenGeolocationHandler.getInstance().isStarted()){
                    JalderenGeolocationHandler.getInstance().start(getApplicationContext());
                    retryHandler.postDelayed(this, TEN_SECONDS);
                }
            }
        }, TEN_SECONDS);
        // Registered on the application context, and onStop unregisters on that same context.
        getApplicationContext().registerReceiver(gpsChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    public class GpsChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final LocationManager manager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);

            boolean gpsOn = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean netOn = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

            // Redirects only when both providers are off; & evaluates both sides.
            if( !gpsOn & !netOn ){
                onGeoLocativePermissionDenied();
            }
        }

    }
    private GpsChangeReceiver gpsChangeReceiver = new GpsChangeReceiver();

    @Override
    public void onStop(){
        super.onStop();
        // onStart posts the retry loop again.
        retryHandler.removeCallbacksAndMessages(null);
        stopGeolocationListening();
        getApplicationContext().unregisterReceiver(gpsChangeReceiver);
    }

    private static final int REQUEST_PERMISSION_GEO = 224;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (REQUEST_PERMISSION_GEO == requestCode) {
            // Starts false so an empty grantResults array counts as denied; a single denial is
            // enough.
            boolean permissionGranted = false;
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                    break;
                }
            }
            if (permissionGranted) {
                // A grant runs the whole start path again, including the availability check.
                startGeolocativeServices();
            } else {
                onGeoLocativePermissionDenied();
            }
        }
    }

    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startGeolocativeServices() {
        // Three outcomes: with permission and location available it starts listening; with
        // permission but no location it redirects; without permission it asks with
        // REQUEST_PERMISSION_GEO.
        if (checkPermissions()) {
            if (JalderenGeolocationHandler.getInstance().isLocationAvailable(this)) {
                try {
                    JalderenGeolocationHandler.getInstance().start(this);
                    JalderenGeolocationHandler.getInstance().setListener(this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } else {
                onGeoLocativePermissionDenied();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_GEO);
        }
    }

    private void stopGeolocationListening() {
        // Without fine-location permission the handler is left alone. A SecurityException from
        // stop is dropped.
        if (checkPermissions()) {
            try {
                JalderenGeolocationHandler.getInstance().stop();
            } catch (SecurityException e) {
            }
        }
    }

    private void onGeoLocativePermissionDenied() {
        Intent intent = new Intent(this, GeolocationRequiredActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so going back from the redirect target does not return
        // here.
        finish();
    }
}
