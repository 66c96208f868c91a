/*
 * Adds sticky alphabetical section headers and fast-scroll bubble letters to the contact list,
 * both taken from the first character of the name at the given display position.
 */
package com.jalderen.jalderen.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.model.InviteContact;
import com.jalderen.jalderen.view.RecyclerViewFastScroller;
import com.jalderen.jalderen.view.callback.SelectContactNumber;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

/**
 * Sets up contact header
 */
public class ContactHeaderAdapter extends ContactAdapter implements StickyRecyclerHeadersAdapter<ContactHeaderAdapter.ContactHeaderViewHolder>, RecyclerViewFastScroller.BubbleTextGetter {


    public ContactHeaderAdapter(ArrayList<InviteContact> items, SelectContactNumber callback) {
        super(items, callback);
    }

    @Override
    public long getHeaderId(int position) {
        // The character code is the id, so names that start with the same character share a
        // header. 'a' (97) and 'A' (65) get separate ids even though both headers show "A". An
        // empty name makes charAt throw.
        return getItem(position).getName().charAt(0);
    }

    @Override
    public ContactHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_header, parent, false);
        return new ContactHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(ContactHeaderViewHolder holder, int position) {
        holder.letterText.setText(String.valueOf(getItem(position).getName().charAt(0)).toUpperCase());
    }

    @Override
    public String getTextToShowInBubble(int position) {
        // Unlike the header text, the bubble letter keeps its original case.
        return String.valueOf(getItem(position).getName().charAt(0));
    }

    public class ContactHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView letterText;

        public ContactHeaderViewHolder(View itemView) {
            super(itemView);
            letterText = (TextView) itemView.findViewById(R.id.letter_text_view);
        }
    }
}
