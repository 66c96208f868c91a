/*
 * Shows contacts in a RecyclerView, lets the user pick them, and narrows the rows by search while
 * the full list is kept for the result. The display list starts with the same objects as the full
 * list, and applyFilter reshapes it through removals, additions and moves so each change is
 * animated. Selection is stored on the contacts themselves. A tap either toggles a contact or, for
 * one with several numbers, stores the row and asks the callback to choose; setSelectedNumber then
 * completes that selection.
 */
package com.jalderen.jalderen.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.model.InviteContact;
import com.jalderen.jalderen.view.callback.SelectContactNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * Rows currently shown; every position given to RecyclerView refers to this list.
     */
    ArrayList<InviteContact> mFilterDisplayList = new ArrayList<>();
    ArrayList<InviteContact> mCompleteContactList;
    SelectContactNumber mCallback;
    /**
     * Row waiting for a number choice; it starts at 0 and is reset to -1 once setSelectedNumber
     * uses it.
     */
    int selectedIndex;


    public ContactAdapter(ArrayList<InviteContact> contactList, SelectContactNumber callback) {
        mCompleteContactList = contactList;
        mFilterDisplayList.addAll(mCompleteContactList);
        mCallback = callback;
    }

    /**
     * This is called for the search filter
     *
     * @param newModels - A list of filtered data
     */
    public void applyFilter(final List<InviteContact> newModels) {
        // Apply Changes
        applyRemovals(newModels);  // Remove items in mFilterDisplay list that are not in newModels
        applyAdditions(newModels); // Adds items in newModels that are not in mFilterDisplay list
        applyMoves(newModels);     // Moves items to their correct positions

        // Sort objects to ensure they are back in "natural" order
        Collections.sort(mFilterDisplayList);

    }

    /**
     * Walks from the end so that removing index i never shifts indices still to be visited;
     * membership uses InviteContact.equals.
     */
    private void applyRemovals(final List<InviteContact> newModels) {
        for (int i = mFilterDisplayList.size() - 1; i >= 0; i--) {
            final InviteContact model = mFilterDisplayList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each missing model at its index in newModels, and applyMoves fixes any order left
     * over. Example: display [A, B, C] and newModels [B, D]: removals leave [B], then D is added
     * at index 1, giving [B, D].
     */
    private void applyAdditions(final List<InviteContact> newModels) {
        final int count = newModels.size();
        for (int i = 0; i < count; i++) {
            final InviteContact model = newModels.get(i);
            if (!mFilterDisplayList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Goes from the last target position down and moves each model that sits elsewhere into place;
     * a model not found (index -1) is skipped.
     */
    private void applyMoves(final List<InviteContact> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final InviteContact model = newModels.get(toPosition);
            final int fromPosition = mFilterDisplayList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }

    }

    public InviteContact removeItem(int position) {
        final InviteContact contact = mFilterDisplayList.remove(position);
        notifyItemRemoved(position);
        return contact;
    }

    public void addItem(int position, InviteContact contact) {
        mFilterDisplayList.add(position, contact);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final InviteContact contact = mFilterDisplayList.remove(fromPosition);
        mFilterDisplayList.add(toPosition, contact);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Stores the chosen number index on the row saved by the click handler and marks it selected.
     * The click must come first, because selectedIndex is -1 afterwards and get(-1) throws.
     */
    public void setSelectedNumber(int index) {
        mFilterDisplayList.get(selectedIndex).setSelectedPhoneNumberIndex(index);
        mFilterDisplayList.get(selectedIndex).setSelected(true);
        notifyItemChanged(selectedIndex);
        selectedIndex = -1;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_cell, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.contactText.setText(mFilterDisplayList.get(position).getName());

        if (mFilterDisplayList.get(position).isSelected()) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row layout.
            holder.selectedImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method returns all selected contacts
     *
     * @return - selected contacts in a List
     */
    public ArrayList<InviteContact> sendContacts() {
        ArrayList<InviteContact> sendList = new ArrayList<>();
        // Reads the full list, not the filtered one, so contacts picked before a search hid them
        // are still returned.
        for (InviteContact contact : mCompleteContactList) {
            if (contact.isSelected()) {
                sendList.add(contact);
            }
        }
        return sendList;
    }

    @Override
    public int getItemCount() {
        return mFilterDisplayList.size();
    }


    public InviteContact getItem(int position) {
        return mFilterDisplayList.get(position);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView contactText;
        ImageView selectedImage;

        public ContactViewHolder(View itemView) {
            super(itemView);
            contactText = (TextView) itemView.findViewById(R.id.contact_name_text);
            selectedImage = (ImageView) itemView.findViewById(R.id.contact_select_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a selected contact clears the selection and resets its number index
                    // to -1.
                    if (mFilterDisplayList.get(getLayoutPosition()).isSelected()) {
                        mFilterDisplayList.get(getLayoutPosition()).setSelected(false);
                        mFilterDisplayList.get(getLayoutPosition()).setSelectedPhoneNumberIndex(-1);
                    } else {
                        // With more than one number the contact is not selected yet: the row is
                        // saved, the callback is given the numbers, and setSelectedNumber
                        // completes the choice. A contact with a single number is selected at once
                        // with index 0.
                        if (mFilterDisplayList.get(getLayoutPosition()).getPhoneNumbers().size() > 1) {
                            selectedIndex = getLayoutPosition();
                            mCallback.onContactSelected(mFilterDisplayList.get(getLayoutPosition()).getPhoneNumbers());
                        } else {
                            mFilterDisplayList.get(getLayoutPosition()).setSelectedPhoneNumberIndex(0);
                            mFilterDisplayList.get(getLayoutPosition()).setSelected(true);
                        }
                    }
                    // Rebinds the row so the icon follows the new state; in the multi-number case
                    // nothing has changed yet, so the row looks the same until setSelectedNumber
                    // runs.
                    notifyItemChanged(getLayoutPosition());
                }
            });
        }
    }

}
