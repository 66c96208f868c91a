package com.jalderen.jalderen.fragment;

import com.jalderen.jalderen.model.InviteContact;
import com.jalderen.jalderen.view.adapter.ContactAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InviteContactTest {

    @Test
    public void contactsMergeByNameAndListInNameOrder() {
        // The contacts as RetrieveContactsAsyncTask hands them to the invite screen.
        InviteFragment invite = new InviteFragment();
        invite.onContactAdded(contact("Bea", "111"));
        invite.onContactAdded(contact("al", "222"));
        invite.onContactAdded(contact("Bea", "333"));
        invite.onContactAdded(contact("Carl", "444"));
        // As onFinished does before the adapter wraps the list.
        Collections.sort(invite.mNamesAndNumbers);
        assertEquals(Arrays.asList("Bea", "Carl", "al"), names(invite.mNamesAndNumbers));
        assertEquals(Arrays.asList("111", "333"), invite.mNamesAndNumbers.get(0).getPhoneNumbers());

        // The search filter narrows the list and brings it back in name order.
        ContactAdapter adapter = new ContactAdapter(invite.mNamesAndNumbers, null);
        adapter.applyFilter(Arrays.asList(contact("Carl")));
        assertEquals(1, adapter.getItemCount());
        adapter.applyFilter(Arrays.asList(invite.mNamesAndNumbers.get(2), invite.mNamesAndNumbers.get(0)));
        assertEquals(Arrays.asList("Bea", "al"), Arrays.asList(adapter.getItem(0).getName(), adapter.getItem(1).getName()));
    }

    private static InviteContact contact(String name, String... numbers) {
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
