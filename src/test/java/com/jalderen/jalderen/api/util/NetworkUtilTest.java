/*
 * Checks two static NetworkUtil helpers under Robolectric: the MIME type picked from a file path's
 * extension, and whether the context's ConnectivityManager reports an active network that is
 * connected.
 */
package com.jalderen.jalderen.api.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void uploadsAreTypedByTheFileExtension() {
        assertEquals("image/jpeg", NetworkUtil.getMimeType("/data/files/0tempImage.jpg"));
        // ".PNG" still maps to image/png, so the extension lookup ignores case.
        assertEquals("image/png", NetworkUtil.getMimeType("/data/files/photo.PNG"));
        // A path with no extension falls back to the generic binary type.
        assertEquals("application/octet-stream", NetworkUtil.getMimeType("/data/files/photo"));
    }

    @Test
    public void networkIsAvailableOnlyWhenTheActiveOneConnects() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network counts as connected, so the check starts out true.
        assertTrue(NetworkUtil.isNetworkAvailable(app));
        // A disconnected active network and then no active network at all (null) must both give
        // false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtil.isNetworkAvailable(app));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(app));
    }
}
