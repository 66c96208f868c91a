/*
 * Shows the device contacts in a searchable, sectioned list and sends each chosen contact a fixed
 * invite text through the messaging app. Opening the view asks for the contacts permission.
 * RetrieveContactsAsyncTask then feeds contacts into mNamesAndNumbers through onContactAdded and
 * ends with onFinished or onFailed. Only a successful finish sorts the list and wires up the
 * recycler view, search box and invite button, so none of them responds earlier. The adapter and
 * the search filter read the same mNamesAndNumbers list. The invite button copies the adapter's
 * selection into inviteList before the confirm dialog sends anything.
 */
package com.jalderen.jalderen.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.async.RetrieveContactsAsyncTask;
import com.jalderen.jalderen.async.callback.ContactAddedCallback;
import com.jalderen.jalderen.model.InviteContact;
import com.jalderen.jalderen.view.RecyclerViewFastScroller;
import com.jalderen.jalderen.view.adapter.ContactHeaderAdapter;
import com.jalderen.jalderen.view.callback.SelectContactNumber;
import com.jalderen.jalderen.view.decoration.NotificationStickyHeaderDecoration;
import com.jalderen.jalderen.view.util.ViewUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteFragment extends BaseJalderenFragment implements ContactAddedCallback, SelectContactNumber{

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * tell the contacts grant from the SMS grant.
     */
    private static final int READ_CONTACTS_REQUEST_CODE = 33;
    private static final int SEND_SMS_REQUEST_CODE = 34;

    // Views declarations
    @BindView(R.id.contact_search_edit_text) EditText mContactSearchEditText;
    @BindView(R.id.contact_list_view) RecyclerView mContactListView;
    @BindView(R.id.fast_scroll_rail) View railView;
    @BindView(R.id.send_invite_button) Button sendInviteButton;
    @BindView(R.id.loading_contacts_progress_bar) View mProgressBar;
    @BindView(R.id.contact_recycler_holder) View mListHolder;
    @BindView(R.id.progress_bar_label) TextView progressBarLabel;
    @BindView(R.id.progress_bar_circle) ProgressBar loadingIndicator;

    /**
     * The current contact load. onPause cancels it while it runs, and onResume starts a new one
     * when it finds it cancelled.
     */
    RetrieveContactsAsyncTask mContactTask;
    View mView;

    // Data
    ArrayList<InviteContact> mNamesAndNumbers = new ArrayList<>();
    /**
     * Contacts picked when the confirm dialog last opened. Kept in a field so that sending,
     * whether from the dialog or after the SMS permission result, uses that same snapshot.
     */
    List<InviteContact> inviteList;
    /**
     * Current search text, lower-cased by filterContacts. It starts empty, and an empty query
     * matches every contact because contains("") is always true.
     */
    String mSearchQuery = "";

    /**
     * Created on the first successful load and reused after a reload, so it keeps pointing at
     * mNamesAndNumbers.
     */
    ContactHeaderAdapter mAdapter;

    /**
     * Takes no arguments and sets nothing beyond what the public constructor does.
     */
    public static InviteFragment newInstance(){
        InviteFragment fragment = new InviteFragment();

        return fragment;
    }

    public InviteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must follow inflation so the @BindView fields are set before
        // checkContactPermissions can start a load whose callbacks touch them.
        mView =  inflater.inflate(R.layout.fragment_invite, container, false);
        ButterKnife.bind(this, mView);

        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.invite_friends));

        checkContactPermissions();

        return mView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode){
            case READ_CONTACTS_REQUEST_CODE:

                // An empty grantResults array counts as a denial here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    retrieveContacts();
                } else {
                    // Without contacts the screen has nothing to show, so it backs out after 750
                    // ms instead of leaving an empty list.
                    int delay = 750;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left meanwhile.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().onBackPressed();
                        }
                    }, delay);
                }
                break;

            case SEND_SMS_REQUEST_CODE:
                // Sending resumes with the inviteList saved by the confirm dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendContactInvites();
                }  else {
                    // SMS permission was denied
                    Toast.makeText(getContext(), R.string.sms_deny_toast, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void checkContactPermissions(){
        // Both branches end in retrieveContacts: directly when the permission is already granted,
        // or later from onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_REQUEST_CODE);
        } else {
            retrieveContacts();
        }
    }

    /**
     * Runs only after a successful load, since showConfirmInviteDialog needs mAdapter to exist.
     */
    private void setUpInviteButton(){
        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard
                ViewUtils.toggleKeyboard(getContext(), mView, false);

                showConfirmInviteDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A load that onPause cancelled starts over, without the contacts it had already reported.
        if (mContactTask != null && mContactTask.isCancelled()){
            mNamesAndNumbers.clear();
            retrieveContacts();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mContactTask != null && mContactTask.getStatus() == AsyncTask.Status.RUNNING){
            // cancel(true) may interrupt the background thread while the contacts are still being
            // read. Only a load that has not reported its end is cancelled.
            mContactTask.cancel(true);
        }
    }

    private void showConfirmInviteDialog(){
        // sendContacts returns the adapter's selected contacts. An empty result only shows a
        // reminder and sends nothing.
        inviteList = mAdapter.sendContacts();

        if (inviteList.isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LightAlertDialogStyle);
            builder.setMessage("Please select one or more contacts to invite.")
                    .setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LightAlertDialogStyle);
            // The message lists each invitee with its chosen number, followed by the exact SMS
            // text that will go out.
            builder.setTitle(R.string.invite_confirm_title)
                    .setMessage(getString(R.string.invite_confirm_list_prefix) + inviteListToString(inviteList) +
                            getString(R.string.invite_confirm_message_prefix) + getString(R.string.invite_sms_body))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            sendContactInvites();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void sendContactInvites(){

       inviteContacts(inviteList);
    }

    /**
     * Builds one line per contact: name, separator string, selected number, newline. For example,
     * numbers ["111", "222"] with selected index 1 give name + separator + "222" + newline. The
     * selected index must lie inside the phone-number list, or get throws.
     */
    private String inviteListToString(List<InviteContact> list){
        String inviteString = "";

        for (InviteContact contact : list){
            inviteString += contact.getName() + getString(R.string.contact_space_dash) +
                    contact.getPhoneNumbers().get(contact.getSelectedPhoneNumberIndex()) +
                    getString(R.string.newline);
        }

        return inviteString;
    }

    private void inviteContacts(List<InviteContact> list){

        // Each contact gets its own messaging screen started, with the same body and that
        // contact's selected number.
        for (InviteContact contact : list){
            sendSms(getString(R.string.invite_sms_body),
                    contact.getPhoneNumbers().get(contact.getSelectedPhoneNumberIndex()) );
        }
    }

    private void sendSms(String body, String number) {
        try {
            // ACTION_SENDTO with an smsto: URI opens a messaging app with the number and body
            // filled in; the user sends from there. If no app handles it, startActivity throws
            // ActivityNotFoundException, which is printed and otherwise ignored.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:" + number));
            sendIntent.putExtra("sms_body", body);
            startActivity(sendIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setUpSearchingEditText(){

        mContactSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards against typing before the first successful load, when no adapter exists
                // yet.
                if (mAdapter == null){
                    return;
                }
                mSearchQuery = s.toString();
                // Each keystroke rebuilds the filtered list from the full mNamesAndNumbers, so
                // deleting characters brings contacts back.
                List<InviteContact> filteredContacts =  filterContacts();
                mAdapter.applyFilter(filteredContacts);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void retrieveContacts(){
        // Creates a fresh task each time, since an AsyncTask can execute only once. This fragment
        // is the callback for each contact and for the end of the load.
        mContactTask = new RetrieveContactsAsyncTask(getContext(), this);
        mContactTask.execute();
    }

    private void setUpRecyclerView(){
        setUpFastScroller();

        if (mAdapter == null){
            // The adapter is built on mNamesAndNumbers itself, so after a reload clears and
            // refills that list, the existing adapter shows the new data.
            mAdapter = new ContactHeaderAdapter(mNamesAndNumbers, this);
        }
        mContactListView.setAdapter(mAdapter);

        // Draws the section headers supplied by the adapter, pinned at the top while scrolling.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mContactListView.addItemDecoration(headersDecor);

        mContactListView.addItemDecoration(new NotificationStickyHeaderDecoration(getContext()));
    }

    private void setUpFastScroller(){
        final RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) mView.findViewById(R.id.fastscroller);
        mContactListView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state); //This is required
                //Toggling the state of the fast scroller
                int firstVisibleItemPosition = findFirstVisibleItemPosition();
                // Visibility is recomputed only when the first item is at the top. At any other
                // position the previous state stays, and -1 (nothing laid out) hides the scroller.
                if(firstVisibleItemPosition != 0) {
                    // this avoids trying to handle un-needed calls
                    if(firstVisibleItemPosition == -1)
                        //not initialized, or no items shown, so hide fast-scroller
                        fastScroller.setVisibility(View.GONE);
                    return;
                }
                int lastVisibleItemPosition = findLastVisibleItemPosition();
                // Example: positions 0 to 11 visible gives 12 shown. With 40 contacts the scroller
                // appears; with 12 it is hidden.
                int itemsShown = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                //hide/show fast-scroller
                fastScroller.setVisibility(mAdapter.getItemCount() > itemsShown ? View.VISIBLE : View.GONE);
            }
        });
        fastScroller.setRecyclerView(mContactListView);
        fastScroller.setViewsToUse(R.layout.fast_scroller, R.id.fast_scroll_bubble, railView, R.id.fast_scroll_handle);
    }

    private List<InviteContact> filterContacts(){
        // Lower-cases the stored query too, so matching ignores case: "AN" becomes "an" and
        // matches both "Anna" and "Jordan".
        mSearchQuery = mSearchQuery.toLowerCase();
        List <InviteContact> filteredList = new ArrayList<>();

        for(InviteContact contact : mNamesAndNumbers){
            if (contact.getName().toLowerCase().contains(mSearchQuery)){
                filteredList.add(contact);
            }
        }

        return filteredList;
    }

    @Override
    public void onContactAdded(InviteContact contact) {

        // Uses InviteContact's equals to find an entry already held. A match gets the new numbers
        // appended instead of a second entry, so one person reported several times ends up as one
        // entry with all the numbers. Repeated numbers are not removed.
        if (!mNamesAndNumbers.isEmpty() && mNamesAndNumbers.contains(contact)){
            int index = mNamesAndNumbers.indexOf(contact);
            InviteContact existingContact = mNamesAndNumbers.get(index);
            existingContact.getPhoneNumbers().addAll(contact.getPhoneNumbers());
        } else {
            mNamesAndNumbers.add(contact);
        }
    }

    @Override
    public void onFinished(String result) {

        // Any result other than "success" leaves the spinner showing and the list unwired. Sorting
        // uses InviteContact's natural order, before the adapter first reads the list.
        if (result.equals("success")){
            Collections.sort(mNamesAndNumbers);

            mProgressBar.setVisibility(View.GONE);
            mListHolder.setVisibility(View.VISIBLE);
            setUpRecyclerView();
            setUpSearchingEditText();
            setUpInviteButton();

        }
    }

    @Override
    public void onFailed() {
        // The progress area stays in place. The label switches to the failure text and only the
        // spinning indicator is hidden.
        progressBarLabel.setText(R.string.contact_fail);
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onContactSelected(ArrayList<String> numbers) {
        // The dialog's item positions match indices in numbers, and the tapped position goes to
        // the adapter as the chosen number.
        final String[] numberArray = numbers.toArray(new String[numbers.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LightAlertDialogStyle);
        builder.setTitle("Select Number")
                .setItems(numberArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mAdapter.setSelectedNumber(which);
                    }
                });
        builder.create().show();
    }
}
