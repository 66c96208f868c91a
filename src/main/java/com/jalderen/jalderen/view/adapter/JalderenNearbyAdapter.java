/*
 * Binds a list of nearby users to RecyclerView rows and, when search is on, turns position 0 into
 * a search header. Each user row shows a name, a distance with units, a masked portrait bordered
 * in the activity colour, an alternating background and an optional hide button. Taps on a row or
 * its hide button go to NearbyUserViewCallbacks with the position read at click time. The header's
 * EditText debounces typing through a shared Handler, a query field and one Runnable, then reports
 * the query through onSearchTyped. Callers change the list with removeItem, removeAllUsers and
 * addMoreUsers, and only addMoreUsers notifies the adapter itself.
 */
package com.jalderen.jalderen.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.model.util.ModelUtils;
import com.jalderen.jalderen.view.JalderenTextView;
import com.jalderen.jalderen.view.callback.NearbyUserViewCallbacks;
import com.jalderen.jalderen.view.transform.BorderTransformation;
import com.jalderen.jalderen.view.util.ViewUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.MaskTransformation;

public class JalderenNearbyAdapter extends RecyclerView.Adapter {
    /**
     * Backs every position, the header included: getItemCount is its size, so with search on, the
     * element at index 0 is never bound as a user row and list indices equal adapter positions.
     */
    private ArrayList<NearbyUserResponse> mNearbyUserList;
    private Context mContext;
    private NearbyUserViewCallbacks mNearbyUserViewCallbacks;
    /**
     * When true, position 0 is the search header; only the constructor sets it.
     */
    private boolean mIncludeSearch = false;
    /**
     * Read on every bind, so after setToggleHiders the visible rows must be rebound before their
     * buttons change.
     */
    private boolean mHideCrushToggleEnabled = false;

    /**
     * Kept distinct from 0, the type the base getItemViewType returns for every user row.
     */
    public static final int HEADER_TYPE = 1;

    /**
     * The list is kept by reference, so later changes made to it through this adapter or by the
     * caller act on the same object.
     */
    public JalderenNearbyAdapter(ArrayList<NearbyUserResponse> myDataset, boolean includeSearch, Context context,
                               NearbyUserViewCallbacks nearbyUserViewCallbacks) {
        mNearbyUserList = myDataset;
        mContext = context;
        mNearbyUserViewCallbacks = nearbyUserViewCallbacks;
        mIncludeSearch = includeSearch;
    }

    public void setToggleHiders(boolean enabled) {
        mHideCrushToggleEnabled = enabled;
    }

    /**
     * Only edits the list; the caller must notify the adapter, for example with notifyItemRemoved
     * at the same position, or the RecyclerView falls out of step with the data.
     */
    public void removeItem(int position) {
        mNearbyUserList.remove(position);
    }

    /**
     * The position of the user with this id, or -1 when the list no longer holds it.
     */
    public int positionOf(int userId) {
        for (int i = 0; i < mNearbyUserList.size(); i++) {
            // Ids are held as strings, so the int is turned into its decimal text for the
            // comparison.
            if (String.valueOf(userId).equals(mNearbyUserList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mIncludeSearch) {
            return HEADER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type, or HEADER_TYPE while search is off, gets a user cell.
        if (viewType == HEADER_TYPE && mIncludeSearch) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_list_search_header, parent, false);
            return new SearchNearbyViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nearby_user_cell, parent, false);
        return new NearbyUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == HEADER_TYPE && mIncludeSearch) {
            setUpSearching((SearchNearbyViewHolder) viewHolder);
        } else {
            NearbyUserViewHolder holder = (NearbyUserViewHolder) viewHolder;
            String userName = mNearbyUserList.get(i).getUserName();
            holder.userNameTextView.setText(userName);
            int distance = mNearbyUserList.get(i).getDistance();
            // The raw int distance is passed on; ModelUtils adds the units text.
            holder.distanceTextView.setText(ModelUtils.getDistanceStringUnits(mContext, distance));
            // A recycled row may come from before the toggle changed, so both states are set.
            holder.mHideCrushButton.setVisibility(mHideCrushToggleEnabled ? View.VISIBLE : View.GONE);
            final Context context = holder.shapeImageView.getContext();
            int color = ModelUtils.getActivityColor(mContext, mNearbyUserList.get(i).getActivity());
            // Skipping both the memory cache read and write makes each bind load the thumbnail
            // again; the mask shapes the photo first, then the border is drawn in the activity
            // colour.
            Picasso.with(context).load(mNearbyUserList.get(i).getThumbnail())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit()
                    .centerCrop()
                    .noFade()
                    .transform(new MaskTransformation(context, R.drawable.portrait_shape))
                    .transform(new BorderTransformation(context, R.drawable.portrait_shape_bg, color))
                    .into(holder.shapeImageView);
            // Parity flips when the header holds position 0, so the first user row always gets the
            // alternate background: without search, index 0 is even and gets it; with search,
            // index 1 is odd and gets it, and index 2 clears it.
            if (mIncludeSearch ? (i % 2 == 0) : (i % 2 != 0)) {
                holder.mBackground.setBackground(null);
            } else {
                holder.mBackground.setBackground(ContextCompat.getDrawable(holder.mBackground.getContext(), R.drawable.alternated_list_bg));
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter; the
     * header's watcher posts and cancels mSearchRunnable on it.
     */
    Handler searchTypingHandler = new Handler();
    /**
     * The watcher writes this on each keystroke and the Runnable reads it when it fires, so the
     * callback gets the latest text, not the text at posting time.
     */
    String mSearchQuery = "";

    Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            mNearbyUserViewCallbacks.onSearchTyped(mSearchQuery);
        }
    };

    private void setUpSearching(final SearchNearbyViewHolder holder) {
        // The tag marks a header whose listeners are already attached, so rebinding the same
        // holder does not stack a second watcher and touch listener.
        if (holder.mSearchView.getTag() == null) {
            holder.mSearchView.setTag("listener");

            holder.mSearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Debounce: report the query only after typing pauses
                    mSearchQuery = s.toString();
                    searchTypingHandler.removeCallbacks(mSearchRunnable);
                    // Example: typing a, then b 200 ms later, cancels the first post, so only ab
                    // is reported, 600 ms after the second keystroke.
                    searchTypingHandler.postDelayed(mSearchRunnable, 600);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            holder.mSearchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the release of a touch is acted on, yet every event returns true, so
                    // the EditText's own touch handling never runs. Index 2 of the compound
                    // drawables is the right one, and the clear zone reaches 1.5 times its width
                    // in from the right edge; for example, a width of 400 and a 40 px icon give x
                    // at or above 340.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        // A tap on the right compound drawable clears the query
                        if (motionEvent.getX() >= holder.mSearchView.getWidth() - holder.mSearchView.getCompoundDrawables()[2]
                                .getBounds().width() * 1.5){

                            // Tapping the clear zone of an empty field is swallowed without
                            // changing focus.
                            if(holder.mSearchView.getText().toString().isEmpty()){
                                return true;
                            }
                            // Clearing the text fires onTextChanged, so an empty query is reported
                            // through the same 600 ms debounce.
                            holder.mSearchView.setText("");
                            ViewUtils.toggleKeyboard(mContext, holder.mSearchView, false);
                            holder.mSearchView.clearFocus();
                            return true;
                        }
                        // A tap anywhere else focuses the field and shows the keyboard here,
                        // because the event is consumed before the EditText can do so.
                        holder.mSearchView.requestFocus();
                        ViewUtils.toggleKeyboard(mContext, holder.mSearchView, true);
                    }
                    return true;
                }
            });
        } else {
            // When an already wired header is rebound, a non-empty query keeps focus and the
            // keyboard, while an empty one drops focus.
            if (!holder.mSearchView.getText().toString().isEmpty()) {
                holder.mSearchView.requestFocus();
                ViewUtils.toggleKeyboard(mContext, holder.mSearchView, true);
            } else {
                holder.mSearchView.clearFocus();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mNearbyUserList.size();
    }

    /**
     * Like removeItem, this clears the list without notifying the adapter.
     */
    public void removeAllUsers() {
        mNearbyUserList.clear();
    }

    public void addMoreUsers(ArrayList<NearbyUserResponse> list) {
        mNearbyUserList.addAll(list);
        // Appends and refreshes every row, so rows already on screen are rebound too.
        notifyDataSetChanged();
    }

    public class NearbyUserViewHolder extends RecyclerView.ViewHolder {

        public TextView userNameTextView;
        public JalderenTextView distanceTextView;
        public ImageView shapeImageView;
        public RelativeLayout mBackground;
        public FrameLayout mHideCrushButton;

        public NearbyUserViewHolder(View itemView) {
            super(itemView);
            userNameTextView = (TextView) itemView.findViewById(R.id.user_name_text_view);
            distanceTextView = (JalderenTextView) itemView.findViewById(R.id.distance_text_view);
            shapeImageView = (ImageView) itemView.findViewById(R.id.user_photo);
            mBackground = (RelativeLayout) itemView.findViewById(R.id.nearby_user_frame);
            mHideCrushButton = (FrameLayout) itemView.findViewById(R.id.remove_crush_button);

            // Each listener is created once per holder and reads getLayoutPosition at click time,
            // so it follows the holder through recycling; the id string is parsed to int, and a
            // non-numeric id throws NumberFormatException.
            mHideCrushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNearbyUserViewCallbacks != null) {
                        mNearbyUserViewCallbacks.onHideCrushClicked(
                                Integer.parseInt(mNearbyUserList.get(getLayoutPosition()).getId()),
                                getLayoutPosition());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNearbyUserViewCallbacks != null) {
                        mNearbyUserViewCallbacks.onUserClicked(mNearbyUserList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    public class SearchNearbyViewHolder extends RecyclerView.ViewHolder {
        public EditText mSearchView;

        public SearchNearbyViewHolder(View itemView) {
            super(itemView);
            mSearchView = (EditText) itemView.findViewById(R.id.nearby_search_view);
            mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

}
