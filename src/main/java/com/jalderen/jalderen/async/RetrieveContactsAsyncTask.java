/*
 * Reads the device contacts on a background thread and streams each contact that has home, work,
 * other or mobile numbers back to a ContactAddedCallback. doInBackground walks the contacts
 * cursor, runs a second phone query per contact, and publishes each finished InviteContact as
 * progress. As a result, onContactAdded fires on the UI thread one contact at a time. When the
 * work ends, onPostExecute calls onFinished for "success" and onFailed for anything else.
 */
package com.jalderen.jalderen.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.jalderen.jalderen.async.callback.ContactAddedCallback;
import com.jalderen.jalderen.model.InviteContact;

import java.util.ArrayList;

public class RetrieveContactsAsyncTask extends AsyncTask<Object, InviteContact, String> {

    Context mContext;
    ContactAddedCallback mCallback;

    public RetrieveContactsAsyncTask(Context context, ContactAddedCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(Object[] params) {

        ContentResolver cr = mContext.getApplicationContext().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cur == null) {
            return "failure";
        }

        if (cur.moveToFirst()) {
            do {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is read as a string and parsed; contacts with 0 get no phone
                // query at all.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // Selects only the phone rows whose CONTACT_ID equals this contact's id,
                    // passing the id as a bound argument.
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    InviteContact contact = new InviteContact(name, new ArrayList<String>());

                    if (pCur == null) {
                        return "failure";
                    }

                    while (pCur.moveToNext()) {
                        int pType = pCur.getInt(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNo = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Numbers of any other type, such as fax or pager, match no case and are
                        // dropped.
                        switch (pType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                contact.getPhoneNumbers().add(phoneNo);
                                break;
                        }
                    }

                    // A contact whose numbers were all dropped is never published.
                    if (!contact.getPhoneNumbers().isEmpty()) {
                        publishProgress(new InviteContact[]{ contact });
                    }
                    pCur.close();
                }
            } while (cur.moveToNext());
        } else {
            cur.close();
            return "failure";
        }
        cur.close();
        return "success";
    }

    @Override
    protected void onProgressUpdate(InviteContact[] values) {
        super.onProgressUpdate(values);
        // Progress that arrives after cancellation is ignored, so the callback receives no
        // contacts once the task is cancelled.
        if (!isCancelled()){
            if (values.length == 0){
                return;
            }

            mCallback.onContactAdded(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s.equals("success")) {
            mCallback.onFinished(s);
        } else {
            mCallback.onFailed();
        }
    }
}
