package com.jalderen.jalderen;

import com.jalderen.jalderen.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void signsIn() {
        Host.server().addUser("fb-token-100001", "alex", "Alex Tester", "alex@example.com", "1992-05-14", "IMPERIAL", 40.0, -74.0, null);
        HomeActivity home = Host.signIn(40.0, -74.0);
        assertNotNull(home.findViewById(R.id.fragment_container));
    }
}
