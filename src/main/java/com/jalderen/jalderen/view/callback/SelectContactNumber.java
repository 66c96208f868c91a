package com.jalderen.jalderen.view.callback;

import java.util.ArrayList;

public interface SelectContactNumber {

    /**
     * Receives the items checked when the selection is confirmed.
     */
    void onContactSelected(ArrayList<String> checkedItems);
}
