/*
 * Shows a header image above a vertical list of connection categories whose labels come from a
 * string array resource, and reports the tapped category to a ConnectionCallback. A row tap goes
 * from the view holder's click listener to mConnectionCallback. That callback turns the row
 * position into a Connection value by ordinal and passes it to the callback registered with
 * addConnectionCallback. The string array and the Connection enum must stay in the same order, and
 * the array must not be longer than the enum.
 */
package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.fragment.callback.ConnectionCallback;
import com.jalderen.jalderen.view.JalderenTextView;

public class ConnectionFragment extends BaseJalderenFragment {

    /**
     * Filled when ButterKnife.bind runs in onCreateView, through ConnectionFragment_ViewBinding,
     * so these fields cannot be private.
     */
    @BindView(R.id.header_image)
    ImageView mHeaderImage;

    @BindView(R.id.action_list)
    RecyclerView mConnectionList;


    View mView;
    ConnectionAdapter mAdapter;
    LinearLayoutManager mLayoutManager;

    /**
     * Not stored in the bundle; it is set only by addConnectionCallback and must be set before a
     * row is tapped.
     */
    ConnectionCallback connectionCallback;



    public static ConnectionFragment newInstance() {
        return new ConnectionFragment();
    }

    public void addConnectionCallback(ConnectionCallback connectionCallback){
        this.connectionCallback = connectionCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_user_profile_actions, container, false);

        // Binding must follow the inflate and come before mHeaderImage and mConnectionList are
        // used.
        ButterKnife.bind(this, mView);

        //setup recyclerview and adapter
        mLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mHeaderImage.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.connections_header));


        // mConnectionCallback is a field initialised at construction, so it is already non-null
        // here.
        mAdapter = new ConnectionAdapter(getContext().getApplicationContext(), mConnectionCallback);

        mConnectionList.setAdapter(mAdapter);

        mConnectionList.setLayoutManager(mLayoutManager);

        // Record activity on analytics
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.connection_screen));

        return mView;
    }

    /**
     * callback to handle click of connections
     */
    OnConnectionClick mConnectionCallback = new OnConnectionClick() {
        @Override
        public void onConnectionClicked(int position) {
            // Position maps by ordinal: row 0 gives LIKED, row 1 LIKES_ME and row 3 BLOCKED.
            connectionCallback.onConnectionSelected(Connection.values()[position]);
        }
    };


    /**
     * RecyclerView layout adapter for connections
     */
    public class ConnectionAdapter extends RecyclerView.Adapter<ConnectionAdapter.ConnectionViewHolder> {


        Context mContext;

        OnConnectionClick mCallback;

        public ConnectionAdapter(Context mContext, OnConnectionClick mCallback){
            this.mContext = mContext;
            this.mCallback = mCallback;
        }


        @Override
        public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConnectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ConnectionViewHolder holder, int position) {
            // getItemCount reads the same array, so every bound position has a label.
            String[] connectionsArray = mContext.getResources().getStringArray(R.array.connection_array);

            holder.actionText.setText(connectionsArray[position]);
        }



        @Override
        public int getItemCount() {
            return mContext.getResources().getStringArray(R.array.connection_array).length;
        }

        public class ConnectionViewHolder extends RecyclerView.ViewHolder {


            JalderenTextView actionText;


            public ConnectionViewHolder(View view){
                super(view);

                actionText = (JalderenTextView) view.findViewById(R.id.user_action_text);
                /*
                To handle the click of this item.
                 */
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCallback == null){
                            return;
                        }
                        // getLayoutPosition is read at click time, so the reported row matches
                        // what is currently on screen.
                        mCallback.onConnectionClicked(getLayoutPosition());
                    }
                });
            }

        }
    }
    /**
     * Declaration order is part of the contract with R.array.connection_array.
     */
    public enum Connection{
        LIKED, LIKES_ME, WISHLISTED, BLOCKED;

    }

    public interface OnConnectionClick{
        void onConnectionClicked(int position);
    }


}
