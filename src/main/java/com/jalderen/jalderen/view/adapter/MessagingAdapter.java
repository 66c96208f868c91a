/*
 * Conversation timeline between the current user and one other user, holding chat messages in
 * ascending message-id order so the oldest comes first. Pages of message responses are converted
 * to ChatMessage and merged with insertById; like clearAllMessages, it calls no notify method.
 * Each row is typed mine or theirs by comparing its recipient with the current user, and that type
 * picks the bubble layout. Tapping a message's image passes its picture to the callback.
 */
package com.jalderen.jalderen.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.model.ChatMessage;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.view.callback.MessageViewCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This adapter controls the timeline that displays the conversation between the current user
 * and another user
 */
public class MessagingAdapter extends RecyclerView.Adapter {

    Context mContext;
    ArrayList<ChatMessage> mMessageList;
    /**
     * Static view-type values; onCreateViewHolder treats any value other than TYPE_MINE as theirs.
     */
    public static int TYPE_MINE = 2;
    public static int TYPE_THEIRS = 3;
    MessageViewCallback mCallback;

    public MessagingAdapter(Context context, ArrayList<ChatMessage> list, MessageViewCallback callback) {
        mContext = context;
        mMessageList = list;
        mCallback = callback;
    }

    public void addMoreMessages(ArrayList<MessageResponse> messages) {
        for (ChatMessage message : ChatMessage.fromListMessageResponse(messages)) {
            insertById(message);
        }
    }

    public void insertById(ChatMessage message) {
        // Duplicates are found with ChatMessage.equals.
        if (mMessageList.contains(message)) {
            return;
        }
        if (mMessageList.isEmpty()) {
            mMessageList.add(message);
        } else {
            // The message goes before the first element with a larger id, or to the end when it is
            // larger than the last. Example: ids [2, 5, 9], insert 7: at i = 0 and i = 1 no branch
            // matches; at i = 2 the second branch sees 7 < 9 and 7 > 5 and inserts there, giving
            // [2, 5, 7, 9].
            for (int i = 0; i < mMessageList.size(); i++) {
                if (message.getMessageId() < mMessageList.get(i).getMessageId() && i == 0) {
                    mMessageList.add(i, message);
                    return;
                } else if (message.getMessageId() < mMessageList.get(i).getMessageId() && message.getMessageId() > mMessageList.get(i - 1).getMessageId()) {
                    mMessageList.add(i, message);
                    return;
                } else if (message.getMessageId() > mMessageList.get(i).getMessageId() && i == mMessageList.size() - 1) {
                    mMessageList.add(message);
                    return;
                }
            }
        }
    }

    public void clearAllMessages() {
        mMessageList.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Ids are compared as strings. When the current user is the recipient, the other user sent
        // the message, so it is theirs.
        if (JalderenUser.getCurrentUser(mContext).getId().equals(Integer.toString(mMessageList.get(position).getRecipientId()))) {
            return TYPE_THEIRS;
        } else {
            return TYPE_MINE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MINE) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_text_mine, parent, false));
        }
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_text_theirs, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ChatMessage message = mMessageList.get(position);
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        // Only set text view if message is not empty
        if (message.getMessage() != null && !message.getMessage().isEmpty()) {
            holder.messageContentText.setText(message.getMessage());
            holder.messageContentText.setVisibility(View.VISIBLE);
        } else {
            holder.messageContentText.setVisibility(View.GONE);
        }
        // Setup if thumb exists
        Context context = holder.messageImageView.getContext();
        // Holders are recycled, so the else branch clears the drawable; otherwise the previous
        // row's image would remain.
        if (mMessageList.get(position).getThumbnail() != null) {
            Picasso.with(context).load(message.getThumbnail()).into(holder.messageImageView);
            holder.messageImageView.setVisibility(View.VISIBLE);
        } else {
            holder.messageImageView.setImageDrawable(null);
            holder.messageImageView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    /**
     * Returns the position of the message with the given id, or the last position if none matches
     *
     * @param sendId id of the message to find
     * @return position of item
     */
    public int findPositionById(int sendId) {
        for (int i = 0; i < mMessageList.size(); i++) {
            if (mMessageList.get(i).getMessageId() == sendId) {
                return i;
            }
        }
        // With no match the last position is returned, which is -1 on an empty list.
        return mMessageList.size() - 1;
    }

    /**
     * Sorts a copy by id in ascending order; true returns the largest id and false the smallest.
     * An empty list makes get throw.
     */
    public int getLastId(boolean descending) {
        ArrayList<ChatMessage> sortedList = new ArrayList<>();
        sortedList.addAll(mMessageList);
        Collections.sort(sortedList, new Comparator<ChatMessage>() {
            @Override
            public int compare(final ChatMessage object1, final ChatMessage object2) {
                return object1.getMessageId() - object2.getMessageId();
            }
        });
        if (descending) {
            return sortedList.get(sortedList.size() - 1).getMessageId();
        } else {
            return sortedList.get(0).getMessageId();
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        ImageView messageImageView;
        TextView messageContentText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageImageView = (ImageView) itemView.findViewById(R.id.message_image);
            messageContentText = (TextView) itemView.findViewById(R.id.message_text_content);
            // On click - pass the picture to the callback
            messageImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        // Passes the message's picture, not the thumbnail loaded into the view;
                        // nothing is sent when no callback was given.
                        mCallback.onImageClick(mMessageList.get(getLayoutPosition()).getPicture());
                    }

                }
            });
        }
    }
}
