package com.jalderen.jalderen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.fragment.MessageNotificationFragment;
import com.jalderen.jalderen.fragment.MessagePhotoFragment;
import com.jalderen.jalderen.fragment.MessagingFragment;
import com.jalderen.jalderen.fragment.callback.OnMessageNotificationSelected;
import com.jalderen.jalderen.fragment.callback.OnMessagePhotoSelected;

/**
 * Messages screen. In "message_notifications" mode it lists the senders and opens a chosen
 * sender's conversation; in "messaging" mode it opens the conversation with "view_id" (named
 * "user_name") directly. A photo tapped in a conversation is shown on its own.
 */
public class UserMessagingActivity extends BaseJalderenActivity implements
        OnMessageNotificationSelected,
        OnMessagePhotoSelected {

    public static final String MODE_EXTRA = "mode";
    public static final String MESSAGE_NOTIFICATION_MODE = "message_notifications";
    public static final String MESSAGING_MODE = "messaging";
    public static final String VIEW_ID_EXTRA = "view_id";
    public static final String USER_NAME_EXTRA = "user_name";

    private CharSequence mDefaultTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geolocation);

        // A conversation shows its sender's name as the title; back on the list the title returns.
        mDefaultTitle = getTitle();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(mDefaultTitle);
                }
            }
        });

        // On recreation the fragment manager restores the shown fragments.
        if (savedInstanceState != null) {
            return;
        }

        if (MESSAGING_MODE.equals(getIntent().getStringExtra(MODE_EXTRA))) {
            showMessageThread(getIntent().getIntExtra(VIEW_ID_EXTRA, MessagingFragment.EMPTY_CHAT_STATE),
                    getIntent().getStringExtra(USER_NAME_EXTRA), false);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MessageNotificationFragment.newInstance()).commit();
        }
    }

    /**
     * Callbacks are set here, so fragments restored after recreation get them too. The
     * conversation also receives the photos picked for sending.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof MessageNotificationFragment) {
            ((MessageNotificationFragment) fragment).addCallback(this);
        } else if (fragment instanceof MessagingFragment) {
            ((MessagingFragment) fragment).addPhotoCallback(this);
            setOnPhotoPickActivityResultListener((MessagingFragment) fragment);
        }
    }

    @Override
    public void goToMessageThread(int senderId, String senderName) {
        showMessageThread(senderId, senderName, true);
    }

    private void showMessageThread(int recipientId, String recipientName, boolean addToBackStack) {
        if (recipientName != null) {
            setTitle(recipientName);
        }
        MessagingFragment messagingFragment = MessagingFragment.getInstance();
        messagingFragment.setRecipientId(recipientId);
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, messagingFragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, messagingFragment).commit();
        }
    }

    @Override
    public void goToMessagePhoto(String url) {
        MessagePhotoFragment messagePhotoFragment = MessagePhotoFragment.newInstance();
        messagePhotoFragment.setImageUrl(url);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, messagePhotoFragment).addToBackStack(null).commit();
    }
}
