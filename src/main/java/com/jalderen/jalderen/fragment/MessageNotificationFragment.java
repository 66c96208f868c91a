/*
 * Shows message notifications in a paged list with sticky headers, loading pages from
 * MessageManager as the user scrolls. Each resume clears the list, rebuilds the RecyclerView's
 * adapter, decorations and scroll listener, registers a local receiver for "got_new_message"
 * broadcasts and fetches a first page; each pause unregisters it. Every fetch goes through
 * fetchMessageNotifications, whose callback appends results to the adapter and updates the flags
 * isReceiving, goingUp, topReached and bottomReached that the scroll listener and receiver read. A
 * tapped notification goes to the callback set by addCallback.
 */
package com.jalderen.jalderen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.MessageNotificationCallback;
import com.jalderen.jalderen.api.manager.MessageManager;
import com.jalderen.jalderen.api.request.RequestMessageNotification;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.fragment.callback.OnMessageNotificationSelected;
import com.jalderen.jalderen.view.adapter.MessageNotificationHeaderAdapter;
import com.jalderen.jalderen.view.callback.MessageNotificationOnClickListener;
import com.jalderen.jalderen.view.decoration.NotificationStickyHeaderDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class MessageNotificationFragment extends BaseJalderenFragment implements
        MessageNotificationOnClickListener {
    /**
     * True from onResume to onPause; static and public, so it is shared by every instance and
     * readable without one.
     */
    public static boolean isVisible;
    MessageNotificationHeaderAdapter mAdapter;
    OnMessageNotificationSelected mCallback;
    LinearLayoutManager mLayoutManager;
    /**
     * The same list object is handed to each new adapter, and onResume clears it first.
     */
    ArrayList<MessageResponse> mResponseList = new ArrayList<>();
    @BindView(R.id.message_notification_recycler)
    RecyclerView mMessageNotificationView;
    View mView;
    /**
     * Page size for broadcast fetches only; the other requests here set no limit.
     */
    private static final int RECEIVE_LIMIT = 5;
    /**
     * True from a broadcast until its fetch answers; while set, no progress bar is shown or
     * hidden.
     */
    boolean isReceiving;
    /**
     * Set once an upward fetch has started, so the callback knows the page came from scrolling up.
     */
    boolean goingUp;
    /**
     * Set by an empty downward page, after which scrolling down fetches nothing; onPause clears
     * it.
     */
    boolean bottomReached;
    /**
     * Starts true, and while it is true scrolling up starts no fetch.
     */
    boolean topReached = true;

    public MessageNotificationFragment() {
    }

    public static MessageNotificationFragment newInstance() {
        return new MessageNotificationFragment();
    }

    /**
     * onMessageNotificationClicked calls this without a null check, so it must be set before the
     * first tap.
     */
    public void addCallback(OnMessageNotificationSelected onMessageNotificationSelected) {
        mCallback = onMessageNotificationSelected;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message_notification, container, false);
        ButterKnife.bind(this, mView);
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.messages));
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptied before the new adapter is built so a resume starts from a blank list, and the
        // null request below loads from the start.
        mResponseList.clear();
        setUpRecyclerView();
        isVisible = true;
        // Registered here and unregistered in onPause, both through the application context, so
        // broadcasts arrive only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .registerReceiver(retrieveMessagesReceiver,
                        new IntentFilter("got_new_message"));
        fetchMessageNotifications(null);
    }

    private void setUpRecyclerView() {
        // A new layout manager on each resume; the scroll listener reads the field, so it always
        // queries the one now attached.
        mLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMessageNotificationView.setLayoutManager(mLayoutManager);
        mAdapter = new MessageNotificationHeaderAdapter(
                getContext().getApplicationContext(), mResponseList, this);
        mMessageNotificationView.setAdapter(mAdapter);
        // A resume with the same view sets it up again, so what the last one added goes first.
        while (mMessageNotificationView.getItemDecorationCount() > 0) {
            mMessageNotificationView.removeItemDecorationAt(0);
        }
        mMessageNotificationView.clearOnScrollListeners();
        StickyRecyclerHeadersDecoration headersDecoration =
                new StickyRecyclerHeadersDecoration(mAdapter);
        mMessageNotificationView.addItemDecoration(headersDecoration);
        mMessageNotificationView.addItemDecoration(new NotificationStickyHeaderDecoration(getContext()));
        // For example, with 10 items, scrolling down (dy > 0) while position 9 is fully visible
        // fetches with direction '<' from getLastId(false); scrolling up (dy < 0) with position 0
        // fully visible fetches with direction '>' from getLastId(true).
        mMessageNotificationView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fetching next page
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() ==
                        mAdapter.getItemCount() - 1 && dy > 0) {
                    if (bottomReached) {
                        return;
                    }
                    fetchMessageNotifications(new RequestMessageNotification(
                            getContext().getApplicationContext()).setDirection('<')
                            .setLastId(mAdapter.getLastId(false)));
                }
                // Fetching previous page
                else if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && dy < 0) {
                    if (topReached) {
                        return;
                    }

                    fetchMessageNotifications(new RequestMessageNotification( //Get the newest message notifications
                            getContext().getApplicationContext()).setDirection('>')
                            .setLastId(mAdapter.getLastId(true)));
                    // Set after the request is started; the success callback reads and clears it.
                    goingUp = true;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        LocalBroadcastManager.getInstance(
                getContext().getApplicationContext()).unregisterReceiver(retrieveMessagesReceiver);
        // Lets the next resume page down again; topReached is left as it is.
        bottomReached = false;
    }

    /**
     * A null request becomes a default one. The progress bar appears for every fetch except a
     * broadcast's, and the callback hides it or clears isReceiving to match.
     */
    private void fetchMessageNotifications(RequestMessageNotification requestMessageNotification) {
        if (requestMessageNotification == null) {
            requestMessageNotification =
                    new RequestMessageNotification(getContext().getApplicationContext());
        }
        if (!isReceiving) {
            showBlockingProgressBar();
        }
        // Copied now because the success callback clears isReceiving before checking for an empty
        // page, and this copy still says whether the fetch came from a broadcast.
        final boolean receiving = isReceiving;
        MessageManager.getMessageNotifications(getContext().getApplicationContext(),
                requestMessageNotification,
                new MessageNotificationCallback() {
                    @Override
                    public void onMessageNotificationSuccess(List<MessageResponse> responses) {
                        if (!isReceiving) {
                            hideBlockingProgressBar();
                        } else {
                            isReceiving = false;
                        }
                        // An empty page marks an end. It is the top when paging up and the bottom
                        // when paging down. A broadcast's fetch asks only for newer entries, so
                        // its empty answer leaves the bottom open.
                        if (responses.isEmpty()) {
                            //If going up no more messages exist, then at top
                            if (goingUp) {
                                topReached = true;
                                goingUp = false;
                            } else if (!receiving) {
                                bottomReached = true;
                            }
                            return;
                        }
                        // Both branches append the page and redraw the whole list; only the upward
                        // one also clears goingUp.
                        if (goingUp) {
                            mAdapter.addMoreMessages((ArrayList<MessageResponse>) responses);
                            mAdapter.notifyDataSetChanged();
                            goingUp = false;
                        } else {
                            mAdapter.addMoreMessages((ArrayList<MessageResponse>) responses);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onMessageNotificationError(JalderenWebServiceError error) {
                        // The bar is hidden, and the error shown, only while the fragment is
                        // attached to its activity.
                        if (!isReceiving && isAdded()) {
                            hideBlockingProgressBar();
                        } else {
                            isReceiving = false; //Re-set back to pre-receive state
                        }
                        // getString needs an attached fragment, so a detached one skips the
                        // dialog.
                        if (!isAdded()) {
                            return;
                        }
                        showErrorDialog(getString(R.string.error), error.getStatusMessage());
                    }
                });
    }

    /**
     * Passes the sender's id and name from the tapped row straight to the callback.
     */
    @Override
    public void onMessageNotificationClicked(int senderId, String senderName) {
        mCallback.goToMessageThread(senderId, senderName);
    }

    /**
     * Fetches up to RECEIVE_LIMIT entries past the id from getLastId(true), or from 0 while the
     * list is empty. The progress bar stays hidden because isReceiving is set first.
     */
    BroadcastReceiver retrieveMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isReceiving = true;
            fetchMessageNotifications(new RequestMessageNotification(
                    context.getApplicationContext()).setLimit(RECEIVE_LIMIT).setDirection('>')
                    .setLastId(mAdapter.getItemCount() == 0 ? 0 : mAdapter.getLastId(true)));
        }
    };
}
