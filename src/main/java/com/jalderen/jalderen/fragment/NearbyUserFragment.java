/*
 * Shows nearby users in a grid and loads them from the server one page at a time, adding each page
 * to the adapter as the user scrolls down. Every load goes through fetchNearbyUsers, which adds
 * the current query, the filter type and the next page number to a request. Callers reset page,
 * the adapter and the loading flags before a new first page: onCreateView, a pull to refresh,
 * onResume after a profile visit, a typed search and setRequest all do this. The flags page,
 * mLoadingAvailable, mRefreshing and mSearching are shared between the scroll listener and the
 * server callbacks. The setters for search mode and filter are read when the view is built, so
 * they only take effect if called before onCreateView.
 */
package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.BaseJalderenActivity;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.RemoveCallback;
import com.jalderen.jalderen.api.callback.RetrieveUsersCallback;
import com.jalderen.jalderen.api.manager.UsersManager;
import com.jalderen.jalderen.api.request.RequestHideCrush;
import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.fragment.callback.GoToUserProfile;
import com.jalderen.jalderen.view.adapter.JalderenNearbyAdapter;
import com.jalderen.jalderen.view.callback.NearbyUserViewCallbacks;
import com.jalderen.jalderen.view.decoration.PlusDecoration;
import com.jalderen.jalderen.view.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's callback target for clicks, typed searches and hide-crush clicks.
 */
public class NearbyUserFragment extends BaseJalderenFragment implements NearbyUserViewCallbacks
{
    //----------------------------------------------------------------------------------------------
    //
    // CONSTANTS
    //
    //----------------------------------------------------------------------------------------------

    public static final int NUM_GRID_COLUMNS = 3;

    //----------------------------------------------------------------------------------------------
    //
    // VIEW VARIABLES
    //
    //----------------------------------------------------------------------------------------------

    RecyclerView mNearbyUserView;
    /**
     * Disabled while a refresh is running and enabled again by stopRefreshing.
     */
    SwipeRefreshLayout mNearbySwipeRefresh;
    PlusDecoration mPlusDecoration;
    GridLayoutManager mLayoutManager;
    /**
     * Created only when the instance is not retained, so a retained fragment reattaches the same
     * adapter and its users after rotation.
     */
    JalderenNearbyAdapter mNearbyAdapter;
    /**
     * Called without a null check in onUserClicked, so setProfileCallback must run before a user
     * can be clicked.
     */
    GoToUserProfile mProfileCallback;

    //----------------------------------------------------------------------------------------------
    //
    // STATE VARIABLES
    //
    //----------------------------------------------------------------------------------------------

    int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * An empty string means no search; fetchNearbyUsers then sends a null query.
     */
    String mQuery = "";
    /**
     * Number of the last page requested. fetchNearbyUsers increments it before sending, so a reset
     * to 0 makes the next request ask for page 1.
     */
    int page = 0;
    /**
     * Gates the infinite scroll. It is cleared when a scroll starts a load or a page comes back
     * empty. It is set again by later successes, by failures, by stopRefreshing and by every
     * reset.
     */
    boolean mLoadingAvailable = true;
    /**
     * True from refreshList until a response arrives. While true it keeps the blocking progress
     * bar hidden and blocks scroll loading and further pulls.
     */
    boolean mRefreshing = false;
    /**
     * Set by a typed search. The next success or failure clears it, and a success also re-enables
     * paging.
     */
    boolean mSearching = false;
    /**
     * When true, a blank placeholder user is kept at position 0 and spans the whole first row.
     */
    boolean searchOn = false;
    /**
     * Set when a user in a filtered list is clicked, so the list is reloaded once when the
     * fragment resumes.
     */
    boolean refetchUsers = false;
    /**
     * When non-null, this request is reused for every reload and later page instead of a fresh
     * default request.
     */
    RequestRetrieveNearbyUsers mFilterRequest = null;
    /**
     * When set, its name is sent as the type, for example LIKES_ME becomes "LIKES ME". It also
     * suppresses the analytics event and, for LIKES_ME, turns on the adapter's hider flag.
     */
    ConnectionFragment.Connection mFilter = null;

    //----------------------------------------------------------------------------------------------
    //
    // CONSTRUCTOR
    //
    //----------------------------------------------------------------------------------------------

    public NearbyUserFragment() { }

    public static NearbyUserFragment newInstance()
    {
        return new NearbyUserFragment();
    }
    //----------------------------------------------------------------------------------------------
    //
    // OVERRIDDEN METHODS
    //
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // Calls when the View is setup
    //----------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // If There is a container
        if (container != null) {
            // Clears views already in the container. The layout is inflated with attachToRoot
            // false, so the fragment manager adds it.
            container.removeAllViews();
        }

        // Set up views
        View v = inflater.inflate(R.layout.fragment_show_nearby_users, container, false);
        mNearbyUserView = (RecyclerView) v.findViewById(R.id.nearby_recycler_view);
        mNearbySwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.nearby_user_swipe_refresh);
        mNearbySwipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // The decoration gets the application context, so it does not hold a reference to the
        // activity.
        mPlusDecoration = new PlusDecoration(getContext().getApplicationContext());

        // The refresh listener and grid setup both need the views found above. setupNearbyUserView
        // also reads searchOn and mFilter, which must already be set.
        setupSwipeRefreshView();
        setupNearbyUserView();

        // Set the request and send to server if not retaining instance
        if(!this.getRetainInstance()){
            // The first page is fetched only on a fresh view. After onPause the fragment is
            // retained, and a recreated view keeps the old adapter contents without fetching.
            RequestRetrieveNearbyUsers request = new RequestRetrieveNearbyUsers(
                    getContext().getApplicationContext());
            request.setAvailability("GREEN");
            // Records GREEN under "availability" in the "filter" preferences to match the default
            // request.
            getContext().getApplicationContext().getSharedPreferences("filter", Context.MODE_PRIVATE).edit().putString("availability", "GREEN").apply();
            // A stored filter request replaces the default one, so its own availability is used
            // rather than GREEN.
            if(mFilterRequest!=null){
                request = mFilterRequest;
            }
            fetchNearbyUsers(request);
        }

        // Hide the keyboard when touched outside
        setHideKeyboardOnOutTouch(v);

        // Only the unfiltered home list is reported to analytics
        if(mFilter == null) {
            // Analytics gets the home screen name only for the unfiltered list.
            ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.home));
        }

        // A new banner ad is requested every time the view is created.
        AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        return v;
    }

    //----------------------------------------------------------------------------------------------
    // Sends a new request on resume if a refetch was requested
    //----------------------------------------------------------------------------------------------

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds the list from page 1, using the same reset steps as refreshList.
        if(refetchUsers) {
            page = 0;
            mLoadingAvailable = true;
            mNearbyAdapter.removeAllUsers();
            // The placeholder is put back first so it stays at position 0 in search mode.
            mNearbyAdapter.addMoreUsers(searchOn ? newResponseListWithDummyUser() : new ArrayList<NearbyUserResponse>());
            RequestRetrieveNearbyUsers request = mFilterRequest;
            // Unlike refreshList, this fallback request has no availability set.
            if(request==null){request = new RequestRetrieveNearbyUsers(
                    getContext().getApplicationContext());}
            fetchNearbyUsers(request);
            // Cleared after sending, so each click leads to only one reload.
            refetchUsers = false;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Set to retain the info when rotated
    //----------------------------------------------------------------------------------------------

    @Override
    public void onPause()
    {
        super.onPause();
        // After the first pause, onCreateView and setupNearbyUserView skip the first fetch and the
        // adapter creation.
        this.setRetainInstance(true);
    }

    //----------------------------------------------------------------------------------------------
    //
    // PRIVATE METHODS
    //
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // Sets up the the SwipeRefresh
    //----------------------------------------------------------------------------------------------

    private void setupSwipeRefreshView()
    {
        // Creates the listener for the swipe refresh
        mNearbySwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Ignores new pulls while a refresh request is still outstanding.
                if (!mRefreshing) {
                    refreshList();
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Refreshes the list
    //----------------------------------------------------------------------------------------------

    private void refreshList()
    {
        // Setup flags for refresing and delete all matches
        mRefreshing = true;
        // Swiping stays disabled until stopRefreshing runs in either server callback.
        mNearbySwipeRefresh.setEnabled(false);
        page = 0;
        mNearbyAdapter.removeAllUsers();
        mNearbyAdapter.addMoreUsers(searchOn ? newResponseListWithDummyUser() : new ArrayList<NearbyUserResponse>());
        RequestRetrieveNearbyUsers request = new RequestRetrieveNearbyUsers(
                getContext().getApplicationContext());
        request.setAvailability("GREEN");

        if(mFilterRequest!=null){
            request = mFilterRequest;
        }
        // Because mRefreshing is true, no blocking progress bar is shown; the swipe indicator
        // shows progress instead.
        fetchNearbyUsers(request);
    }

    private ArrayList<NearbyUserResponse> newResponseListWithDummyUser() {
        ArrayList<NearbyUserResponse> list = new ArrayList<NearbyUserResponse>();
        // A default NearbyUserResponse fills position 0. In search mode the span lookup gives this
        // slot the full row width.
        list.add(0, new NearbyUserResponse());
        return list;
    }

    //----------------------------------------------------------------------------------------------
    // Stops the refreshing
    //----------------------------------------------------------------------------------------------

    private void stopRefreshing()
    {
        // Does nothing outside a refresh. Ordinary loads do not restore mLoadingAvailable here.
        if (!mRefreshing) {
            return;
        }
        mNearbySwipeRefresh.setRefreshing(false);
        mRefreshing = false;
        mNearbySwipeRefresh.setEnabled(true);
        // After a refresh, paging is allowed again even if the first page was empty before.
        mLoadingAvailable = true;
    }


    //----------------------------------------------------------------------------------------------
    // Fetches the nearby users
    //----------------------------------------------------------------------------------------------

    private void fetchNearbyUsers(RequestRetrieveNearbyUsers request)
    {
        // An empty query clears one left on a reused request, such as the stored filter request
        request.setQuery(mQuery.isEmpty() ? null : mQuery);

        if (mFilter != null) {
            // The filter's enum name with underscores turned into spaces is sent as the type.
            request.setType(mFilter.toString().replace("_", " "));
        }

        // Example: after a reset page is 0, so this request asks for page 1 and page becomes 1.
        request.setPage(++page);

        // Stop if the activity is gone; show the progress bar unless refreshing
        if (getActivity() == null) {
            // With no activity there is no progress bar to show and no context for the call.
            return;
        }
        if (!mRefreshing) {
            ((BaseJalderenActivity)getActivity()).showBlockingProgressBar();
        }


        // The callbacks run later and read the fields as they are then, not as they were when the
        // request was sent.
        UsersManager.retrieveNearbyUsers(getActivity().getApplicationContext(), request, new RetrieveUsersCallback() {
            @Override
            public void onRetrieveSuccess(List<NearbyUserResponse> users)
            {
                // stopRefreshing has just cleared mRefreshing, so the progress bar is hidden
                // whenever the activity is still attached.
                stopRefreshing();
                if(!mRefreshing && getActivity() != null) {
                    ((BaseJalderenActivity) getActivity()).hideBlockingProgressBar();
                }

                // Ends the search state and lets scrolling load further result pages.
                if (mSearching) {
                    mSearching = false;
                    mLoadingAvailable = true;
                }

                // Any page after the first re-enables the scroll loading that the listener
                // cleared.
                if (page > 1) {
                    mLoadingAvailable = true;
                }

                // The cast relies on the manager delivering an ArrayList.
                if (!users.isEmpty()) {
                    mNearbyAdapter.addMoreUsers((ArrayList<NearbyUserResponse>) users);
                } else {
                    // This runs after the checks above, so an empty page always stops paging.
                    // Example: if page 3 is empty, page stays 3 and nothing more loads until a
                    // reset.
                    mLoadingAvailable = false;
                }
            }

            @Override
            public void onRetrieveFailure(JalderenWebServiceError error)
            {
                stopRefreshing();
                mRefreshing = false;
                if(mSearching) {
                    mSearching = false;
                }
                // The failed page is asked for again by the next scroll.
                page--;
                // Page 3 failing makes page 2 again and reopens the gate, so the next scroll
                // retries page 3.
                mLoadingAvailable = true;
                try
                {
                    ((BaseJalderenActivity) getActivity()).hideBlockingProgressBar();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Sets up the nearby user view
    //----------------------------------------------------------------------------------------------

    private void setupNearbyUserView()
    {
        // Creates new layout manager, adapter and listeners
        mLayoutManager = new GridLayoutManager(getContext().getApplicationContext(), NUM_GRID_COLUMNS);
        if (searchOn) {
            // Example with three columns: position 0 takes all 3 spans, and every later item takes
            // 1.
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // If is the first item, occupy 3 columns, or else 1
                    return position == 0 ? NUM_GRID_COLUMNS : 1;
                }
            });
        }

        // Set the layoutmanager
        mNearbyUserView.setLayoutManager(mLayoutManager);

        // if retain instance then get the arraylist from there, instead of new one.
        if (!this.getRetainInstance()) {
            // Starts with the placeholder in search mode, and passes this fragment as the view
            // callbacks.
            mNearbyAdapter = new JalderenNearbyAdapter(searchOn ? newResponseListWithDummyUser() : new ArrayList<NearbyUserResponse>(),
                                                     searchOn,
                                                     getContext().getApplicationContext(),
                                                     this);
        }

        // Add the plus decoration to the recyclerview
        mNearbyUserView.addItemDecoration(mPlusDecoration);

        // Add the scroll listener for infinite scroll
        mNearbyUserView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls are checked, so scrolling up never starts a load.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (mLoadingAvailable && !mRefreshing) {
                        // Example: 12 items, 9 on screen, first visible at 3 gives 9 + 3 >= 12, so
                        // the next page loads.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Cleared before fetching so further scroll events don't send the same
                            // page again.
                            mLoadingAvailable = false;
                            // Unfiltered lists load further pages with a fresh GREEN request each
                            // time, as the first page; filtered lists reuse the stored request.
                            if (mFilterRequest == null) {
                                fetchNearbyUsers(new RequestRetrieveNearbyUsers(getContext().getApplicationContext()).setAvailability("GREEN"));
                            } else {
                                fetchNearbyUsers(mFilterRequest);
                            }
                        }
                    }
                }
            };
        });

        // Sets additional requirements
        if(mFilter == ConnectionFragment.Connection.LIKES_ME){
            // Only the LIKES_ME filter turns this adapter flag on.
            mNearbyAdapter.setToggleHiders(true);
        }

        mNearbyUserView.setAdapter(mNearbyAdapter);
        mNearbyUserView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                // Intercepts nothing, so touches still reach the item views.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });
    }

    //----------------------------------------------------------------------------------------------
    // Hides the Keyboard
    //----------------------------------------------------------------------------------------------

    public static void setHideKeyboardOnOutTouch(View view)
    {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // The listener returns false, so the touch is not consumed and the view's normal
            // handling still runs.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewUtils.toggleKeyboard(view.getContext(), view, false);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks the whole tree, so every view except an EditText hides the keyboard when
            // touched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setHideKeyboardOnOutTouch(innerView);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Sends the hide crush
    //----------------------------------------------------------------------------------------------

    private void sendHideCrush(final int userId, final int position)
    {

        // setLikerId returns the request, so it can be built in one chain.
        final RequestHideCrush request = new RequestHideCrush(getContext().getApplicationContext()).setLikerId(userId);

        UsersManager.hideCrush(getContext().getApplicationContext(), request, new RemoveCallback() {
            @Override
            public void onRemoveSuccess(RemoveResponse response)
            {
                // The row is removed only after the server confirms, found again by the user's id,
                // since rows removed meanwhile move it from the position of the click.
                int current = mNearbyAdapter.positionOf(userId);
                // -1 means the user is no longer listed, for example after a refresh, and nothing
                // is removed.
                if (current != -1) {
                    mNearbyAdapter.removeItem(current);
                    // Notifies only after removing, so the adapter count already matches the
                    // change.
                    mNearbyAdapter.notifyItemRemoved(current);
                }
            }

            @Override
            public void onRemoveFailure(JalderenWebServiceError error)
            {
                // A detached fragment cannot call getString or show a dialog, so the failure is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                showErrorDialog(getString(R.string.error), error.getStatusMessage());
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    //
    // IMPLEMENTED METHODS
    //
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // Sets up what to search
    //----------------------------------------------------------------------------------------------

    @Override
    public void onSearchTyped(String query)
    {
        mQuery = query;

        // if the query is empty, hide the keyboard
        if (mQuery.isEmpty()) {
            // Hides the keyboard when the search box is cleared.
            ViewUtils.toggleKeyboard(getContext().getApplicationContext(), getView(), false);
        }
        page = 0;
        // Paging is re-enabled when this search's response arrives.
        mSearching = true;

        mNearbyAdapter.removeAllUsers();
        mNearbyAdapter.addMoreUsers(searchOn ? newResponseListWithDummyUser() : new ArrayList<NearbyUserResponse>());

        // A fresh request without availability or the stored filter request. fetchNearbyUsers adds
        // the query, type and page 1.
        fetchNearbyUsers(new RequestRetrieveNearbyUsers(getContext().getApplicationContext()));
    }

    //----------------------------------------------------------------------------------------------
    // Sets up what to do when user is clicked
    //----------------------------------------------------------------------------------------------

    @Override
    public void onUserClicked(NearbyUserResponse user)
    {
        mProfileCallback.goToProfile(user);
        if(mFilter != null){
            // Only filtered lists reload on return, since the visit may have changed them.
            refetchUsers = true;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Sends the hide crush
    //----------------------------------------------------------------------------------------------

    @Override
    public void onHideCrushClicked(int likerId, int position) { sendHideCrush(likerId, position); }

    //----------------------------------------------------------------------------------------------
    //
    // MUTATOR METHODS
    //
    //----------------------------------------------------------------------------------------------

    public void setSearchable(boolean isSearchable)
    {
        // Read only when the view is set up or the list is reset, so a later change does not
        // change the current layout.
        searchOn = isSearchable;
    }

    public void setFilter(ConnectionFragment.Connection filter)
    {
        mFilter = filter;
    }

    public void setRequest(RequestRetrieveNearbyUsers request) {
        // Also becomes the request reused by refresh, resume and scroll paging.
        mFilterRequest = request;

        page = 0;
        mLoadingAvailable = true;

        // Before the view exists this only stores the request. onCreateView then sends it if the
        // instance is not retained.
        if(mNearbyAdapter != null) {
            mNearbyAdapter.removeAllUsers();
            mNearbyAdapter.addMoreUsers(searchOn ? newResponseListWithDummyUser() : new ArrayList<NearbyUserResponse>());

            fetchNearbyUsers(request);
        }

    }

    public void setProfileCallback(GoToUserProfile callback)
    {
        mProfileCallback = callback;
    }

}
