package com.jalderen.jalderen.view.callback;

import java.util.ArrayList;

public interface SelectContactNumber {

    /**
     * Receives the phone numbers of a tapped contact that has more than one, to choose from.
     */
    void onContactSelected(ArrayList<String> phoneNumbers);
}
