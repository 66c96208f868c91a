/*
 * Exercises InviteFragment's contact list and the ContactAdapter filter, then runs the fragment
 * inside a BaseJalderenActivity for both answers to the READ_CONTACTS request. The first test
 * feeds contacts through onContactAdded, sorts them the way the fragment does, and checks merging,
 * order and filtering without any screen. The second test sets the permission on the shadow
 * application before the fragment is attached, because the fragment asks for it as soon as it is
 * shown.
 */
package com.jalderen.jalderen.fragment;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.activity.BaseJalderenActivity;
import com.jalderen.jalderen.model.InviteContact;
import com.jalderen.jalderen.view.adapter.ContactAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteContactTest {

    @Test
    public void contactsMergeByNameAndListInNameOrder() {
        // The contacts as RetrieveContactsAsyncTask hands them to the invite screen.
        InviteFragment invite = new InviteFragment();
        invite.onContactAdded(contact("Bea", "111"));
        invite.onContactAdded(contact("al", "222"));
        // A second "Bea" with another number arrives; the assertions expect one "Bea" that holds
        // both numbers in arrival order, 111 then 333.
        invite.onContactAdded(contact("Bea", "333"));
        invite.onContactAdded(contact("Carl", "444"));
        // As onFinished does before the adapter wraps the list.
        Collections.sort(invite.mNamesAndNumbers);
        // Lowercase "al" is expected after both capitalised names, so the ordering compares names
        // case-sensitively rather than alphabetically by letter.
        assertEquals(Arrays.asList("Bea", "Carl", "al"), names(invite.mNamesAndNumbers));
        assertEquals(Arrays.asList("111", "333"), invite.mNamesAndNumbers.get(0).getPhoneNumbers());

        // The search filter narrows the list and brings it back in name order.
        ContactAdapter adapter = new ContactAdapter(invite.mNamesAndNumbers, null);
        // A single entry in the filter leaves exactly one row in the adapter.
        adapter.applyFilter(Arrays.asList(contact("Carl")));
        assertEquals(1, adapter.getItemCount());
        // The filter list is passed as al then Bea, yet the adapter shows Bea first, so
        // applyFilter puts what it keeps back in name order.
        adapter.applyFilter(Arrays.asList(invite.mNamesAndNumbers.get(2), invite.mNamesAndNumbers.get(0)));
        assertEquals(Arrays.asList("Bea", "al"), Arrays.asList(adapter.getItem(0).getName(), adapter.getItem(1).getName()));
    }

    @Test
    public void leavingWhileContactsLoadOrOnceTheyAreRefusedIsSafe() {
        Application app = RuntimeEnvironment.getApplication();
        // Allowed: the screen left while the contacts load reads them again on return.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<BaseJalderenActivity> host = Robolectric.buildActivity(BaseJalderenActivity.class).setup();
        InviteFragment invite = show(host.get());
        // Pause and resume come straight after the fragment is shown, while the contacts may still
        // be loading; the wait ends once either of the fragment's two progress views is hidden.
        host.pause().resume();
        Host.waitFor("the contacts read", () -> invite.mProgressBar.getVisibility() == View.GONE
                || invite.loadingIndicator.getVisibility() == View.GONE);

        // Refused: the screen left before the back press that follows the refusal.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        BaseJalderenActivity screen = Robolectric.buildActivity(BaseJalderenActivity.class).setup().get();
        InviteFragment refused = show(screen);
        // The denied answer is sent back with the request's own code and permissions, so it
        // reaches the handler that made the request.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The fragment is removed right after the refusal; idling the main looper for a second
        // lets any delayed work from the refusal run, and the activity must still not be
        // finishing.
        screen.getSupportFragmentManager().beginTransaction().remove(refused).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
    }

    private static InviteFragment show(BaseJalderenActivity screen) {
        InviteFragment invite = new InviteFragment();
        // commitNow attaches the fragment synchronously, so its creation callbacks, including the
        // permission request, have already run when this returns.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, invite).commitNow();
        return invite;
    }

    private static InviteContact contact(String name, String... numbers) {
        // The numbers go into a growable ArrayList rather than the fixed-size view that
        // Arrays.asList returns.
        return new InviteContact(name, new ArrayList<>(Arrays.asList(numbers)));
    }

    private static List<String> names(List<InviteContact> contacts) {
        List<String> names = new ArrayList<>();
        for (InviteContact contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }
}
