package com.jalderen.jalderen;

import com.jalderen.jalderen.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loginScreenOpens() {
        Host.server();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.facebook_login_button));
    }
}
