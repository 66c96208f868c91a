/*
 * Waits, behind the screen of GeolocationRequiredFragment, for the GPS or network location
 * provider to be turned on, then opens LoginActivity and finishes. GeolocativeActivity sends users
 * here when both providers are off. Provider changes arrive through GpsChangeReceiver, which is
 * registered on the application context only while the activity is resumed. A result with
 * REQUEST_CHECK_SETTINGS and RESULT_OK leads to the same exit.
 */
package com.jalderen.jalderen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.fragment.GeolocationRequiredFragment;
import com.jalderen.jalderen.model.callback.OnLocationAcquired;

public class GeolocationRequiredActivity extends AppCompatActivity implements OnLocationAcquired {

    /**
     * Reads provider states from LocationManager on each call and never looks at the intent, which
     * is why onResume can pass null.
     */
    public class GpsChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final LocationManager manager = (LocationManager) context.getSystemService( context.LOCATION_SERVICE );

            boolean gpsOn = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
            boolean netOn = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

            // Either provider is enough. Both are evaluated, because | does not short-circuit.
            if( gpsOn | netOn ){
                onGeolocationEnabled();
            }
        }

    }
    private GpsChangeReceiver gpsChangeReceiver = new GpsChangeReceiver();

    @Override
    public void onResume(){
        super.onResume();
        // Registered on the application context, so onPause must unregister on that same context.
        getApplicationContext().registerReceiver(gpsChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        // A provider turned on while the user was away, e.g. in the settings, sent no broadcast
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsChangeReceiver.onReceive(this, null);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is live only while this screen
        // is in front.
        getApplicationContext().unregisterReceiver(gpsChangeReceiver);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );

        // Only RESULT_OK counts as location turned on. A cancel or any other result leaves the
        // user on this screen.
        if( requestCode == REQUEST_CHECK_SETTINGS ) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    onGeolocationEnabled();
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geolocation);

        // Recreated, the fragment is restored with the activity.
        if (savedInstanceState == null && findViewById(R.id.fragment_container) != null) {
            GeolocationRequiredFragment geolocationRequiredFragment = new GeolocationRequiredFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, geolocationRequiredFragment).commit();
        }
    }

    @Override
    public void onLocationSet(){

    }

    private final int REQUEST_CHECK_SETTINGS = 42;

    /**
     * Finishing removes this screen, so going back from LoginActivity does not return to it.
     */
    private void onGeolocationEnabled() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


}
