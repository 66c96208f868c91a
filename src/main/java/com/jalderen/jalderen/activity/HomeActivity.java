/*
 * Runs the main screen: a list of nearby users, a filter screen, a side drawer and a toolbar whose
 * look follows mMode. The drawer's actions open profile, messaging, invitation and connection
 * screens, or log out. The list fragment is added once a location is known, either from a fix
 * cached in JalderenGeolocationHandler at creation or from the first onLocationSet callback, and
 * locationSet keeps it to one copy. goToFilterMenu puts the filter fragment in the list's
 * container on the back stack, and onFiltersApplied or back pops it and restores the nearby
 * toolbar. Each toolbar switch invalidates the menu, so onPrepareOptionsMenu rebuilds it from
 * mMode.
 */
package com.jalderen.jalderen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.login.LoginManager;
import com.kobakei.ratethisapp.RateThisApp;
import com.pushwoosh.Pushwoosh;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.fragment.DrawerFragment;
import com.jalderen.jalderen.fragment.FilterFragment;
import com.jalderen.jalderen.fragment.InviteFragment;
import com.jalderen.jalderen.fragment.NearbyUserFragment;
import com.jalderen.jalderen.fragment.callback.ApplyFilter;
import com.jalderen.jalderen.fragment.callback.DrawerActionCallbacks;
import com.jalderen.jalderen.fragment.callback.GoToUserProfile;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.model.callback.OnLocationAcquired;
import com.jalderen.jalderen.view.util.ViewUtils;

import io.vallelin.locs.xdk.initialize.AndroidXDK;

public class HomeActivity extends GeolocativeActivity implements GoToUserProfile, ApplyFilter, OnLocationAcquired, DrawerActionCallbacks {

    /**
     * Selects which toolbar view is shown and, through onPrepareOptionsMenu, which menu it gets.
     * MENU uses the separate toolbar_menu view and gets no menu inflated here.
     */
    private enum ToolbarMode {
        NEARBY,
        FILTER,
        MENU,
    }

    private static final String VIEW_ID_EXTRA = "view_id";
    private static final String USER_NAME_EXTRA = "user_name";
    private static final String USER_LIST_FRAGMENT_REPLACE_TAG = "user_list_fragment";
    private static final String MESSAGE_NOTIFICATION_MODE ="message_notifications";
    private static final String MODE_EXTRA ="mode";
    private static final String PROFILE_VIEW_MODE = "profile_view";
    private static final String USER_PROFILE_EDIT_MODE = "current_user_profile";

    @BindView(R.id.home_drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.fragment_container) FrameLayout homeLayout;
    @BindView(R.id.toolbar_holder) ViewFlipper toolbarHolder;
    ToolbarMode mMode;
    Toolbar mToolbar;
    MenuItem mToolbarFilterButton;
    TextView mToolbarTitleText;
    NearbyUserFragment mNearbyUserFragment;
    FilterFragment mFilterFragment;
    DrawerFragment mDrawerFragment;
    InviteFragment mInviteFragment;
    ActionBarDrawerToggle mToggle;
    /**
     * Set the first time the list fragment is added, so a later location callback does not add a
     * second one.
     */
    boolean locationSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // A transparent scrim leaves the content undimmed, and onDrawerSlide fades it through
        // alpha instead.
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, android.R.color.transparent));

        // Runs before the toolbar and drawer are set up. The list appears now only if a location
        // is already cached.
        attemptLocationCheckAndLoadUsers();

        mDrawerLayout.addDrawerListener(mToggle);
        // Also creates mToggle and makes mToolbar the support action bar, which the indicator
        // calls inside depend on.
        setToolBarNearbyMode();
        setUpDrawer();

        //register pushwoosh notifications
        Pushwoosh.getInstance().registerForPushNotifications();

        // Exceptions from the SDK start-up are printed so the rest of onCreate still runs.
        try {
            AndroidXDK.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    private void attemptLocationCheckAndLoadUsers() {
        JalderenGeolocationHandler.LatLng latLng = JalderenGeolocationHandler.getInstance().getLatLng();
        // Zero in either coordinate counts as no fix: lat 52.1 with lng 0 skips loading and waits
        // for onLocationSet.
        if(latLng.getLat() != 0 && latLng.getLng() != 0){
            loadNearbyFragment();
            locationSet = true;
        }
    }

    private void loadNearbyFragment() {
        mNearbyUserFragment = NearbyUserFragment.newInstance();
        mNearbyUserFragment.setSearchable(true);
        mNearbyUserFragment.setProfileCallback(this);
        // Exceptions from the commit, such as the IllegalStateException thrown after state is
        // saved, are printed, and the list is then not shown.
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mNearbyUserFragment, USER_LIST_FRAGMENT_REPLACE_TAG).commit();
        }catch(Exception e ){
            e.printStackTrace();
        }
    }

    private void setUpDrawer() {
        mDrawerFragment = DrawerFragment.newInstance();
        mDrawerFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.left_drawer, mDrawerFragment, USER_LIST_FRAGMENT_REPLACE_TAG).commit();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        // Reads mMode, which switchToolbar set just before invalidating the menu.
        switch (mMode) {
            case NEARBY:
                menuInflater.inflate(R.menu.home_menu, menu);
                // Kept for onDrawerSlide, which hides this item while the drawer is open.
                mToolbarFilterButton = menu.findItem(R.id.filter_button);
                return true;
            case FILTER:
                menuInflater.inflate(R.menu.filter_menu, menu);
                final MenuItem resetButton = menu.findItem(R.id.filter_reset_button);
                // A menu item with its own action view does not deliver clicks to
                // onOptionsItemSelected, so the click is forwarded by hand.
                resetButton.getActionView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onOptionsItemSelected(resetButton);
                    }
                });
                return true;
            default:
                return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter_button:
                goToFilterMenu();
                break;
            case R.id.filter_reset_button:
                if(mFilterFragment!=null) {
                    mFilterFragment.resetFilters();
                }
                break;
        }
        // Always returns the base class result after handling the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void goToProfile(NearbyUserResponse userResponse) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        // The user id must be a decimal integer string; anything else throws NumberFormatException
        // here.
        intent.putExtra(VIEW_ID_EXTRA, Integer.parseInt(userResponse.getId()));
        intent.putExtra(USER_NAME_EXTRA, userResponse.getUserName());
        intent.putExtra(MODE_EXTRA,PROFILE_VIEW_MODE);
        startActivity(intent);
    }

    public void goToFilterMenu(){
        // The mode is set before the swap, so the drawer is locked closed and the filter menu is
        // in place when the filter fragment shows.
        setToolbarFilterMode();
        ViewUtils.toggleKeyboard(getApplicationContext(), homeLayout,false);
        mFilterFragment = FilterFragment.newInstance();
        mFilterFragment.addFilterCallback(this);
        // Added to the back stack so that onBackPressed and onFiltersApplied can pop back to the
        // list.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container,mFilterFragment).commit();
        // Runs the replace now instead of on a later pass of the main loop.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed(){

        // Popping the filter screen also restores the nearby toolbar and unlocks the drawer that
        // filter mode locked closed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            setToolBarNearbyMode();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }else{
            super.onBackPressed();
        }
    }

    private void setToolBarNearbyMode(){
        mMode = ToolbarMode.NEARBY;
        switchToolbar(R.id.toolbar_title);
        configureDrawerToggleAndListener();
        enableDrawerIndicator();
    }

    private void setToolbarFilterMode(){
        mMode = ToolbarMode.FILTER;
        switchToolbar(R.id.toolbar_title);
        disableDrawerIndicator();
        mDrawerLayout.closeDrawer(Gravity.START);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setUpToolBarMenuMode(String title){
        mMode = ToolbarMode.MENU;
        switchToolbar(R.id.toolbar_menu);
        disableDrawerIndicator();
        mToolbarTitleText = ButterKnife.findById(mToolbar, R.id.tool_bar_text);
        mToolbarTitleText.setText(title);
    }

    private void switchToolbar(int toolBarId){
        // indexOfChild finds only direct children, so each toolbar id must belong to a direct
        // child of the flipper.
        toolbarHolder.setDisplayedChild(toolbarHolder.indexOfChild(findViewById(toolBarId)));
        View view = toolbarHolder.getCurrentView();
        mToolbar = ButterKnife.findById(view,toolBarId);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Makes onPrepareOptionsMenu run again for the new mode.
        supportInvalidateOptionsMenu();
    }

    private void configureDrawerToggleAndListener(){
        // Rebuilt on each return to nearby mode so the toggle is bound to the current mToolbar.
        // setDrawerListener replaces the previous toggle rather than adding another.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, android.R.string.ok, android.R.string.ok) {
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // slideOffset runs from 0 when closed to 1 when open. Any nonzero value hides the
                // keyboard and the filter item, which reappears only when the drawer is fully
                // closed.
                if(slideOffset!=0.0){
                    ViewUtils.toggleKeyboard(getApplicationContext(), homeLayout,false);
                    mToolbarFilterButton.setVisible(false);
                }else{
                    mToolbarFilterButton.setVisible(true);
                }
                // The content fades as the drawer opens: at half open, 0.5, the alpha is 0.5.
                homeLayout.setAlpha(1-slideOffset);
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ActivityUtils.sendToAnalytics(HomeActivity.this, getString(R.string.menu));
            }
        };
        mDrawerLayout.setDrawerListener(mToggle);
    }

    private void enableDrawerIndicator(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mToggle.setDrawerIndicatorEnabled(true);
        // Matches the indicator icon to whether the drawer is currently open.
        mToggle.syncState();
    }

    private void disableDrawerIndicator(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // Filter and menu modes show no drawer indicator or home button.
        mToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onFiltersApplied(RequestRetrieveNearbyUsers request){
        setToolBarNearbyMode();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // The list fragment exists only after a location fix has loaded it.
        if (mNearbyUserFragment != null) {
            mNearbyUserFragment.setRequest(request);
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLocationSet(){
        // Only the first callback loads the list; later location updates leave it as it is.
        if(!locationSet){
            loadNearbyFragment();
            locationSet = true;
        }
    }

    @Override
    public void goToProfileScreen() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra(MODE_EXTRA, USER_PROFILE_EDIT_MODE);
        startActivity(intent);
    }

    @Override
    public void goToMessageNotifications(){
        Intent intent = new Intent(this,UserMessagingActivity.class);
        intent.putExtra(MODE_EXTRA, MESSAGE_NOTIFICATION_MODE);
        startActivity(intent);
    }

    @Override
    public void goToInvitation(){
        sendInvite();
    }

    private void sendInvite() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_sms_body));
        // Without this check, startActivity would throw ActivityNotFoundException when no app
        // handles plain-text ACTION_SEND.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendIntent);
        }
    }

    @Override
    public void goToConnections() {
        startActivity(new Intent(this,ConnectionActivity.class));
    }

    @Override
    public void logOut() {
        showBlockingProgressBar();
        // Clears the stored user, the Facebook session and the push registration before the login
        // screen opens.
        JalderenUser.deleteCurrentUser(getApplicationContext());
        LoginManager.getInstance().logOut();
        Pushwoosh.getInstance().unregisterForPushNotifications();
        hideBlockingProgressBar();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing removes the home screen from the stack.
        finish();
    }
}
