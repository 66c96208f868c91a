/*
 * A chat screen for one recipient. It loads pages of messages through MessageManager, sends typed
 * text and picked photos, and reloads when a local broadcast reports a new message. The recipient
 * id is static, and fetchMessages passes the shared instance from getInstance as the list
 * callback, so initial loads, scroll pages and broadcast refreshes all end in
 * onRetrieveMessageListSuccess or onRetrieveMessageListFailure. The flags goingUp, topReached,
 * bottomReached and mIsReceiving carry each request's context to its callback. Outgoing messages
 * wait in a queue and are sent one at a time, each after the previous one succeeds.
 */
package com.jalderen.jalderen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.callback.OnPhotoPickActivityResultListener;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.CreateMessageCallback;
import com.jalderen.jalderen.api.callback.DeleteMessageCallback;
import com.jalderen.jalderen.api.callback.MessageCallback;
import com.jalderen.jalderen.api.manager.MessageManager;
import com.jalderen.jalderen.api.request.RequestCreateMessage;
import com.jalderen.jalderen.api.request.RequestDeleteMessage;
import com.jalderen.jalderen.api.request.RequestMessageList;
import com.jalderen.jalderen.api.response.CreateMessageResponse;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.fragment.callback.OnMessagePhotoSelected;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.ChatMessage;
import com.jalderen.jalderen.model.Queue;
import com.jalderen.jalderen.view.adapter.MessagingAdapter;
import com.jalderen.jalderen.view.callback.MessageViewCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessagingFragment extends BaseJalderenFragment implements
        OnPhotoPickActivityResultListener,
        MessageViewCallback,
        MessageCallback {
    @BindView(R.id.camera_button)
    ImageView cameraButton;

    @BindView(R.id.message_entry_edit_text)
    EditText messageEntryEditText;

    @BindView(R.id.message_list)
    RecyclerView mMessageListView;

    @BindView(R.id.iv_send)
    ImageView sendButton;

    /**
     * Set through addPhotoCallback; onImageClick calls it directly, so it must be set before an
     * image in the list is tapped.
     */
    OnMessagePhotoSelected mCallback;
    MessagingAdapter mMessageAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Static, so every instance shares it; each request built here reads it when built, and
     * onDestroy resets it to EMPTY_CHAT_STATE.
     */
    public static int mRecipientId;
    /**
     * True from onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * Holds only messages not yet handed to MessageManager, since flushMessageQueue dequeues
     * before sending.
     */
    Queue<RequestCreateMessage> sendQueue = new Queue<RequestCreateMessage>(new ArrayList<>());
    /**
     * While true, scrolling down past the last item requests nothing; starts true, is cleared in
     * onPause, and is set again by an empty downward result or a successful delete.
     */
    boolean bottomReached = true;
    /**
     * Set when an upward request returns no messages, which stops further upward requests until
     * onPause or a delete clears it.
     */
    boolean topReached;
    static MessagingFragment instance;
    File mImageFile = null;
    /**
     * Marks the pending list request as an upward page, so the result handler can tell it apart.
     */
    boolean goingUp = false;
    /**
     * True while a create request is out; later sends only join the queue and are picked up by the
     * running chain.
     */
    boolean mIsFlushing = false;
    /**
     * Set by the broadcast receiver so that its fetch shows no blocking progress bar and its
     * callback hides none.
     */
    boolean mIsReceiving = false;
    private final static String RECEIVE_LIMIT = "5";
    public final static int EMPTY_CHAT_STATE = -1;
    /**
     * The same cache file name serves every picked photo.
     */
    public static final String IMG_MSG_NAME = "pic_message_draft.png";

    /**
     * Creates the shared fragment on first call and returns that same object afterwards.
     */
    public static MessagingFragment getInstance() {
        if (instance == null) {
            instance = new MessagingFragment();
        }
        return instance;
    }

    /**
     * A new recipient empties an existing adapter, so onCreateView then sees no messages and loads
     * the new chat; the same id keeps the list.
     */
    public void setRecipientId(int recipientId) {
        if (recipientId != MessagingFragment.mRecipientId && mMessageAdapter != null) {
            mMessageAdapter.clearAllMessages();
        }

        MessagingFragment.mRecipientId = recipientId;
    }

    public void addPhotoCallback(OnMessagePhotoSelected callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_chat, container, false);

        // Binding must come before the setup calls below, as they use the bound views.
        ButterKnife.bind(this, view);

        setUpCameraButton();
        setupMessageView();
        setUpEditText();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        // A retained adapter that still holds messages is shown as it is, without a request.
        if (mMessageAdapter == null || mMessageAdapter.getItemCount() == 0) {
            fetchMessages(null);
        }

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.chat));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the "got_new_message" action only while resumed; onPause unregisters it.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(retrieveMessagesReceiver,
                new IntentFilter("got_new_message"));

        // Clears the retain flag that the camera button sets.
        MessagingFragment.getInstance().setRetainInstance(false);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager
                .getInstance(getContext().getApplicationContext()).unregisterReceiver(retrieveMessagesReceiver);
        // Clearing both end flags lets scrolling at either end fetch again after the screen
        // returns.
        bottomReached = false;
        topReached = false;
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecipientId = EMPTY_CHAT_STATE;
    }

    private void setUpCameraButton() {
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retaining keeps the current adapter, because setupMessageView builds a new one
                // only when the fragment is not retained.
                MessagingFragment.instance.setRetainInstance(true);

                showPhotoSelectionFragment();
            }
        });
    }

    @Override
    protected void showPhotoSelectionFragment() {
        // The camera option is offered only when the device reports at least one camera; the
        // gallery is always offered. Both lists stay parallel, so the name at each index labels
        // the location at the same index.
        final boolean hasCamera = Camera.getNumberOfCameras() > 0;

        final ArrayList<PhotoPickFragment.PhotoLocation> locations = new ArrayList<>(2);
        final ArrayList<String> locationNames = new ArrayList<>(2);

        if(hasCamera) {
            locations.add(PhotoPickFragment.PhotoLocation.CAMERA);
            locationNames.add(getString(R.string.camera));
        }

        locations.add(PhotoPickFragment.PhotoLocation.GALLERY);
        locationNames.add(getString(R.string.gallery));

        final PhotoPickFragment photoPickFragment = PhotoPickFragment.newInstance(locations,
                locationNames, getResources().getString(R.string.select_photo),
                R.layout.photo_pick_button_layout);
        photoPickFragment.show(getActivity().getSupportFragmentManager(),
                "fragment_photo_pick");
    }

    /**
     * A null request becomes a default list request. The recipient id is always set here from
     * mRecipientId, whatever the caller set.
     */
    private void fetchMessages(RequestMessageList message) {
        if (message == null) {
            message = new RequestMessageList(getContext().getApplicationContext());
        }

        if (!mIsReceiving) {
            showBlockingProgressBar();
        }

        message.setRecipientId(mRecipientId);
        MessageManager.listMessages(getContext().getApplicationContext(), message,
                MessagingFragment.instance);
    }

    private void setupMessageView() {
        mLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps a short conversation at the bottom of the list.
        mLayoutManager.setStackFromEnd(true);
        mMessageListView.setLayoutManager(mLayoutManager);

        // When retained, the previous adapter and its messages are kept; otherwise the list starts
        // from a new, empty adapter.
        if (!getRetainInstance()) {
            mMessageAdapter = new MessagingAdapter(getContext().getApplicationContext(), new ArrayList<>(), this);
        }

        mMessageListView.setAdapter(mMessageAdapter);

        mMessageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 20 items, a downward scroll that shows position 19 completely
                // asks for messages after getLastId(true), with direction ">".
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mMessageAdapter.getItemCount() - 1 && dy > 0) {
                    // A fetch still showing its progress bar is not asked for again.
                    if (bottomReached || progressDialogIsShowing()) {
                        return;
                    }

                    fetchMessages(new RequestMessageList(getContext().getApplicationContext())
                            .setRecipientId(mRecipientId)
                            .setDirection(">")
                            .setLastId(mMessageAdapter.getLastId(true)));

                } else if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && dy < 0) {
                    // The upward case mirrors it: position 0 fully shown while scrolling up asks
                    // for messages before getLastId(false), with direction "<".
                    if (topReached || progressDialogIsShowing()) {
                        return;
                    }

                    fetchMessages(new RequestMessageList(getContext().getApplicationContext())
                            .setRecipientId(mRecipientId)
                            .setDirection("<")
                            .setLastId(mMessageAdapter.getLastId(false)));

                    // goingUp is set after the request is issued; the result handler reads it and
                    // clears it.
                    goingUp = true;
                }
            }
        });
    }

    private void sendMessage() {
        sendMessage(new RequestCreateMessage(getContext().getApplicationContext())
                .setMessage(messageEntryEditText.getText().toString())
                .setRecipientId(mRecipientId));
        // The field is cleared only after the text has been read into the request.
        messageEntryEditText.setText("");
    }

    private void setUpEditText() {
        messageEntryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true for the send action consumes it; other actions go on to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * The queue keeps send order: a message added while another is in flight waits until the
     * success callback reaches it.
     */
    private void sendMessage(RequestCreateMessage message) {
        sendQueue.enqueue(message);

        if (!mIsFlushing) {
            mIsFlushing = true;
            flushMessageQueue();
        }
    }

    /**
     * Each call dequeues one message and sends it, and success calls this again for the next one,
     * so at most one create request is out at a time.
     */
    private void flushMessageQueue() {
        MessageManager.createMessage(getContext().getApplicationContext(), sendQueue.dequeue(), new CreateMessageCallback() {
            @Override
            public void onCreateMessageSuccess(CreateMessageResponse createMessageResponse) {
                hideBlockingProgressBar();
                mMessageAdapter.insertById(new ChatMessage(createMessageResponse));
                mMessageAdapter.notifyDataSetChanged();
                scrollMessageListToBottom();

                // peek looks at the next message without removing it. A fragment left meanwhile has
                // no context to send with, so the rest of the queue is dropped, as after a failure.
                if (sendQueue.peek() != null && getActivity() != null) {
                    flushMessageQueue();
                } else {
                    sendQueue.clear();
                    mIsFlushing = false;
                }
            }

            @Override
            public void onCreateMessageFailure(JalderenWebServiceError error) {
                // Dropping the rest of the queue keeps later messages from arriving ahead of the
                // failed one. This holds also once the fragment is left, so later sends go out.
                sendQueue.clear();
                mIsFlushing = false;
                // The queue and flag were reset above, so only the screen updates are skipped when
                // the fragment is detached.
                if (getActivity() == null) {
                    return;
                }

                hideBlockingProgressBar();
                showErrorDialog(getString(R.string.error), error.getStatusMessage());
            }
        });
    }

    private void loadFileFromPicker(Uri uri) {
        // If saving the bitmap fails, nothing is sent and no error is shown.
        Bitmap bitmap = FragmentUtils.rotateImageFromUri(getContext().getApplicationContext(), uri);

        if (FragmentUtils.saveBitmapToCacheFile(bitmap, getContext(), IMG_MSG_NAME)) {
            // This path must match where saveBitmapToCacheFile writes: the "images" folder under
            // the app cache, with IMG_MSG_NAME.
            File imagesDir = new File(getContext().getApplicationContext().getCacheDir(), "images");
            mImageFile = new File(imagesDir + File.separator + IMG_MSG_NAME);

            sendMessage(new RequestCreateMessage(getContext().getApplicationContext())
                    .setRecipientId(mRecipientId)
                    .setImageFile(mImageFile));
        }
    }

    @Override
    public void onImageReceivedSuccess(Uri uri) {
        loadFileFromPicker(uri);
    }

    @Override
    public void onImageReceivedError() {
        Toast.makeText(getContext(), R.string.image_take_error, Toast.LENGTH_LONG).show();
    }

    private void scrollMessageListToBottom() {
        if(mMessageAdapter != null && mLayoutManager != null) {
            mLayoutManager.scrollToPosition(mMessageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Deletes the conversation with the current recipient. On a status of "true" it empties the
     * list, puts the paging flags back to their starting values and loads again.
     */
    public void sendDeleteMessages() {
        RequestDeleteMessage deleteMessageRequest = new RequestDeleteMessage(getContext().getApplicationContext())
                .setRecipientId(mRecipientId);
        MessageManager.deleteMessages(getContext().getApplicationContext(), deleteMessageRequest, new DeleteMessageCallback() {
            @Override
            public void onMessageDeleteSuccess(RemoveResponse removeResponse) {
                if (removeResponse.getStatus().equals("true")) {
                    mMessageAdapter.clearAllMessages();
                    mMessageAdapter.notifyDataSetChanged();
                    goingUp = false;
                    topReached = false;
                    bottomReached = true;
                    fetchMessages(null);
                }
            }

            @Override
            public void onMessageDeleteFailure(JalderenWebServiceError error) {
                // getString throws IllegalStateException when the fragment is not attached; the
                // exception is logged instead of shown.
                try {
                    showErrorDialog(getString(R.string.error), error.getStatusMessage());
                } catch (IllegalStateException ex) {
                    Log.e(MessagingFragment.class.getSimpleName(), ex.getMessage());
                }
            }
        });
    }

    /**
     * Fetches up to RECEIVE_LIMIT messages with no direction or last id set; fetchMessages adds
     * the recipient.
     */
    BroadcastReceiver retrieveMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsReceiving = true;
            fetchMessages(new RequestMessageList(context.getApplicationContext()).setLimit(RECEIVE_LIMIT));
        }
    };

    @Override
    public void onImageClick(String link) {
        mCallback.goToMessagePhoto(link);
    }

    @Override
    public void onRetrieveMessageListSuccess(List<MessageResponse> messageResponseList) {
        // A broadcast refresh showed no progress bar, so only its flag is reset; any other request
        // hides the bar it showed.
        if (mIsReceiving) {
            mIsReceiving = false;
        } else {
            hideBlockingProgressBar();
        }

        // An empty page ends paging in the direction of the last request: upward marks the top,
        // anything else the bottom.
        if (messageResponseList != null && messageResponseList.isEmpty()) {
            if (goingUp) {
                topReached = true;
                goingUp = false;
            } else {
                bottomReached = true;
            }

            mMessageListView.requestLayout();
        } else {
            if(goingUp) {
                mMessageAdapter.addMoreMessages((ArrayList) messageResponseList);
                mMessageAdapter.notifyDataSetChanged();
                // For example, a page of 10 messages scrolls to position 11.
                mLayoutManager.scrollToPosition(messageResponseList.size() + 1);
                goingUp = false;
            } else {
                mMessageAdapter.addMoreMessages((ArrayList) messageResponseList);
                mMessageAdapter.notifyItemChanged(mMessageAdapter.getItemCount() - 1);
                mMessageAdapter.notifyDataSetChanged();
                scrollMessageListToBottom();
            }
        }
    }

    @Override
    public void onRetrieveMessageListFailure(JalderenWebServiceError error) {
        if (mIsReceiving) {
            mIsReceiving = false;
        } else {
            hideBlockingProgressBar();
        }
        // getString needs an attached fragment, so the dialog is skipped once it has left.
        if (!isAdded()) {
            return;
        }
        showErrorDialog(getString(R.string.error), error.getStatusMessage());
    }
}
