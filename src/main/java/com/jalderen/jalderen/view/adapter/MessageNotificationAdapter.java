/*
 * Inbox list with one row per message response, kept in descending order of user-message id so the
 * newest comes first. insertById and addMoreMessages merge new pages into that order without
 * calling any notify method, so the RecyclerView sees the change only after a separate notify. A
 * row is drawn as unread while its viewed value is null. A tap reports the sender to the callback
 * and then sets viewed, so the row shows as read on its next bind.
 */
package com.jalderen.jalderen.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.view.callback.MessageNotificationOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter for inbox view
 */
public class MessageNotificationAdapter extends RecyclerView.Adapter<MessageNotificationAdapter.MessageNotificationViewHolder> {

    Context mContext;
    MessageNotificationOnClickListener mCallback;
    /**
     * The caller's list is kept by reference, not copied, so changes made here are seen by whoever
     * passed it in.
     */
    ArrayList<MessageResponse> mMessageResponseList;

    public MessageNotificationAdapter(Context context, ArrayList<MessageResponse> list, MessageNotificationOnClickListener callback) {
        mMessageResponseList = list;
        mContext = context;
        mCallback = callback;
    }

    public void addMoreMessages(ArrayList<MessageResponse> addLIst) {
        for (MessageResponse messageResponse : addLIst) {
            insertById(messageResponse);
        }
    }

    public void insertById(MessageResponse msg) {
        // Duplicates are found with MessageResponse.equals.
        if (mMessageResponseList.contains(msg)) {
            return;
        }
        if (mMessageResponseList.isEmpty()) {
            mMessageResponseList.add(msg);
        } else {
            // The message goes before the first element with a smaller id, or to the end when it
            // is smaller than the last. Example: ids [9, 5, 2], insert 7: at i = 0 no branch
            // matches; at i = 1 the second branch sees 7 > 5 and 7 < 9 and inserts there, giving
            // [9, 7, 5, 2].
            for (int i = 0; i < mMessageResponseList.size(); i++) {
                if (msg.getUserMessage().getId() > mMessageResponseList.get(i).getUserMessage().getId() && i == 0) {
                    mMessageResponseList.add(i, msg);
                    return;
                } else if (msg.getUserMessage().getId() > mMessageResponseList.get(i).getUserMessage().getId() && msg.getUserMessage().getId() < mMessageResponseList.get(i - 1).getUserMessage().getId()) {
                    mMessageResponseList.add(i, msg);
                    return;
                } else if (msg.getUserMessage().getId() < mMessageResponseList.get(i).getUserMessage().getId() && i == mMessageResponseList.size() - 1) {
                    mMessageResponseList.add(msg);
                    return;
                }
            }
        }
    }

    /**
     * Clears all messages in the adapter
     */
    public void clear() {
        mMessageResponseList.clear();
    }

    @Override
    public MessageNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_notification_item, parent, false);
        return new MessageNotificationViewHolder(v, mCallback);
    }

    @Override
    public void onBindViewHolder(MessageNotificationViewHolder holder, int position) {
        holder.userNameTextView.setText(mMessageResponseList.get(position).getUser().getUserName());

        // A null viewed value marks a message as unread; any other value, including the empty
        // string set on click, counts as read.
        boolean unread = (mMessageResponseList.get(position).getUserMessage().getViewed() == null);

        if (unread) {
            holder.messageItemFrame.setBackground(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.message_notification_frame_unread));
            holder.unreadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.messageItemFrame.setBackground(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.message_notification_frame_read));
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        }
    }

    public MessageResponse getItem(int position) {
        return mMessageResponseList.get(position);
    }

    @Override
    public int getItemCount() {
        return mMessageResponseList.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    /**
     * Sorts a copy by id in ascending order, so the display order is untouched. true returns the
     * largest id and false the smallest. The list must be non-empty, or get throws.
     */
    public int getLastId(boolean decending) {
        ArrayList<MessageResponse> sortedList = new ArrayList<>();
        sortedList.addAll(mMessageResponseList);
        Collections.sort(sortedList, new Comparator<MessageResponse>() {
            @Override
            public int compare(final MessageResponse object1, final MessageResponse object2) {
                return object1.getUserMessage().getId() - object2.getUserMessage().getId();
            }
        });
        if (decending) {
            return sortedList.get(sortedList.size() - 1).getUserMessage().getId();
        } else {
            return sortedList.get(0).getUserMessage().getId();
        }
    }

    public class MessageNotificationViewHolder extends RecyclerView.ViewHolder {

        TextView userNameTextView;
        RelativeLayout messageItemFrame;
        ImageView unreadIcon;

        public MessageNotificationViewHolder(View itemView, final MessageNotificationOnClickListener callback) {
            super(itemView);
            userNameTextView = (TextView) itemView.findViewById(R.id.message_username_text_view);
            messageItemFrame = (RelativeLayout) itemView.findViewById(R.id.message_item_frame);
            unreadIcon = (ImageView) itemView.findViewById(R.id.message_unread_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onMessageNotificationClicked(mMessageResponseList.get(getLayoutPosition()).getUser().getId(),  mMessageResponseList.get(getLayoutPosition()).getUser().getUserName());
                    // Set after the callback runs; no notifyItemChanged follows, so the row keeps
                    // its unread look until it is bound again.
                    mMessageResponseList.get(getLayoutPosition()).getUserMessage().setViewed("");
                }
            });
        }
    }
}
