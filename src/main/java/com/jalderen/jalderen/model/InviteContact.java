package com.jalderen.jalderen.model;

import java.util.ArrayList;

/**
 * A phone contact that can be invited. Contacts are equal and sorted by name, so two address book
 * entries with the same name are one contact.
 */
public class InviteContact implements Comparable<InviteContact> {

    private String name;
    private ArrayList<String> phoneNumbers;
    /**
     * -1 while no number is chosen.
     */
    private int selectedPhoneNumberIndex = -1;
    private boolean selected;

    public InviteContact(String name, ArrayList<String> phoneNumbers) {
        this.name = name;
        this.phoneNumbers = phoneNumbers;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public int getSelectedPhoneNumberIndex() {
        return selectedPhoneNumberIndex;
    }

    public void setSelectedPhoneNumberIndex(int selectedPhoneNumberIndex) {
        this.selectedPhoneNumberIndex = selectedPhoneNumberIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Plain String order, as the list's headers are keyed by the first character's code.
     */
    @Override
    public int compareTo(InviteContact other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof InviteContact && name.equals(((InviteContact) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
