/*
 * Shows the current user's profile actions as a vertical list and turns a tap on a row into a call
 * on the registered CurrentProfileCallback. onCreateView binds the RecyclerView and attaches a
 * UserActionAdapter whose rows come from the user_profile_array string resource. Each view holder
 * reports the tapped row's position to mActionCallback, which reads it as one of the action
 * constants, so the array's order must match VIEW_PROFILE through REMOVE_ACCOUNT. The legal row
 * opens PrivacyPolicyActivity directly, while the other rows call the callback, and
 * addCurrentProfileCallback must be called before a tap for any row to act.
 */
package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.PrivacyPolicyActivity;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.fragment.callback.CurrentProfileCallback;
import com.jalderen.jalderen.view.JalderenTextView;

/** This fragment lists the actions the current user can take on their own profile, allowing them
 * to view and edit it.  The profile actions are listed in an adapter and, except for the legal
 * screen, forwarded through an edit callback interface.  */
public class CurrentUserProfileFragment extends BaseJalderenFragment {

    CurrentProfileCallback editCallback;

    /**
     * Row positions in the action list, each being the index of its label in user_profile_array;
     * for example a tap on the fourth row gives position 3, which is EDIT_BIO.
     */
    public static final int VIEW_PROFILE = 0;
    public static final int EDIT_PROFILE = 1;
    public static final int EDIT_PHOTOS = 2;
    public static final int EDIT_BIO = 3;
    public static final int CREDENTIALS = 4;
    public static final int LEGAL = 5;
    public static final int REMOVE_ACCOUNT = 6;

    @BindView(R.id.action_list) RecyclerView mActionList;

    LinearLayoutManager mLayoutManager;
    View mView;

    UserActionAdapter mAdapter;

    /**
     * Receives row positions from the adapter and returns before the switch when no callback is
     * set, so then even the legal row does nothing; a position outside 0 to 6 matches no case and
     * has no effect.
     */
    OnActionClick mActionCallback = new OnActionClick() {
        @Override
        public void onActionClicked(int action) {
            if (editCallback == null) {
                return;
            }

            switch (action){
                case VIEW_PROFILE:
                    editCallback.viewProfile();
                    break;

                case EDIT_PROFILE:
                    editCallback.editProfile();
                    break;

                case EDIT_PHOTOS:
                    editCallback.editPhotos();
                    break;

                case EDIT_BIO:
                    editCallback.editBio();
                    break;

                case CREDENTIALS:
                    editCallback.updateCredentials();
                    break;

                case LEGAL:
                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    startActivity(intent);
                    break;

                case REMOVE_ACCOUNT:
                    editCallback.hideOrDeleteAccount();
                    break;
            }
        }
    };

    public static CurrentUserProfileFragment newInstance(){
        return new CurrentUserProfileFragment();
    }

    /**
     * Holds a single callback, so a later call replaces the earlier one.
     */
    public void addCurrentProfileCallback(CurrentProfileCallback callback){
        editCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes any views the container already holds before this screen's layout is inflated
        // for it.
        if (container != null) {
            container.removeAllViews();
        }

        mView = inflater.inflate(R.layout.fragment_user_profile_actions, container, false);
        ButterKnife.bind(this, mView);

        // The layout manager and adapter get the application context rather than the fragment's
        // own context.
        mLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAdapter = new UserActionAdapter(getContext().getApplicationContext(), mActionCallback);

        mActionList.setAdapter(mAdapter);
        mActionList.setLayoutManager(mLayoutManager);

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.user_profile_screen));

        return mView;
    }

    /**
     * Reads user_profile_array on every bind and every count, so the number of rows equals the
     * array's length and the labels follow its order.
     */
    public class UserActionAdapter extends RecyclerView.Adapter<UserActionAdapter.UserActionViewHolder>{

        Context mContext;
        OnActionClick mCallback;

        public UserActionAdapter(Context context, OnActionClick onActionClick){
            mContext = context;
            mCallback = onActionClick;
        }

        @Override
        public UserActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_list_item, parent, false);
            return new UserActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserActionViewHolder holder, int position) {
            // The position indexes straight into the array; getItemCount returns that same array's
            // length, which keeps positions in range.
            holder.actionText.setText(mContext.getResources().getStringArray(R.array.user_profile_array)[position]);
        }

        @Override
        public int getItemCount() {
            return mContext.getResources().getStringArray(R.array.user_profile_array).length;
        }

        public class UserActionViewHolder extends RecyclerView.ViewHolder{

            JalderenTextView actionText;

            public UserActionViewHolder(View itemView) {
                super(itemView);

                actionText = (JalderenTextView)itemView.findViewById(R.id.user_action_text);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row's position as currently laid out, and
                        // that number is passed on as the action constant.
                        mCallback.onActionClicked(getLayoutPosition());
                    }
                });
            }
        }
    }

    public interface OnActionClick{
        public void onActionClicked(int position);
    }
}
