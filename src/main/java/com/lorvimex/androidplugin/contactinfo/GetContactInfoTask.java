/*
 * Reads every contact that has a phone number from the contacts provider on a background thread,
 * while a spinner dialog the user cannot cancel is shown. The results go to an IGetContactInfoTask
 * listener as three comma-joined strings of names, numbers and emails. onPreExecute shows the
 * dialog on the UI thread, doInBackground runs getContacts, and onPostExecute dismisses the
 * dialog. The listener is called from the background thread. It gets one Complete call with the
 * strings, or one Fail call when the contacts query returns no rows.
 */
package com.lorvimex.androidplugin.contactinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

public class GetContactInfoTask extends AsyncTask<Void, Integer, Void> {

    private Activity activity;
    private ProgressDialog mProgress;
    private IGetContactInfoTask iGetContactInfoTask;

    public GetContactInfoTask(Activity activity, IGetContactInfoTask iGetContactInfoTask) {
        this.activity = activity;
        this.iGetContactInfoTask = iGetContactInfoTask;
    }

    @Override
    protected void onPreExecute() {
        this.ShowLoading();
        Log.d("GetContactInfoTask", "got contact onPreExecute");
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d("GetContactInfoTask", "doInBackground");
        getContacts();
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("GetContactInfoTask", "got contact onProgressUpdate: " + values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after getContacts has returned, so the listener has already been
        // called; result is always null because doInBackground returns null.
        this.HideLoading();
        Log.d("GetContactInfoTask", "got contact onPostExecute: " + result);
    }

    public void ShowLoading() {
        // The dialog is built once per task and reused if ShowLoading runs again.
        if (mProgress == null) {
            mProgress = new ProgressDialog(activity);
            // The user cannot dismiss it, so it stays until onPostExecute dismisses it.
            mProgress.setCancelable(false);
            mProgress.setMessage("Getting Contacts Please wait...");
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgress.show();
    }

    public void HideLoading() {
        // Expects ShowLoading to have run first so that mProgress is set.
        mProgress.dismiss();
    }

    /**
     * Builds parallel comma-joined strings. Take Ann with numbers 111 and 222 and emails a@x then
     * b@x, followed by Bob with number 333 and no email. The result is names "Ann,Ann,Bob",
     * numbers "111,222,333" and emails "b@x,none". Names and numbers get one entry per phone row,
     * but emails get one entry per contact. Each string stays null if nothing was appended to it.
     */
    public void getContacts() {

        String contactName = null;
        String contactNumber = null;
        String contactEmail = null;
        // These counters only feed the log line after the loop.
        int nameCount = 0;
        int phoneCount = 0;
        int emailCount = 0;

        String phoneNumber = null;
        String email = null;

        Uri CONTENT_URI =  ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        Uri EmailCONTENT_URI =  ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        String DATA = ContactsContract.CommonDataKinds.Email.DATA;

        ContentResolver contentResolver = activity.getContentResolver();
        // A null projection, selection and sort order returns every column of every contact in the
        // provider's default order.
        Cursor cursor = contentResolver.query(CONTENT_URI, null,null, null, null);

        // Loop for every contact in the phone
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                String contact_id = cursor.getString(cursor.getColumnIndex( _ID ));

                String name = cursor.getString(cursor.getColumnIndex( DISPLAY_NAME ));

                // HAS_PHONE_NUMBER is read as a string and parsed. Contacts with 0 are skipped
                // entirely and add no name, number or email.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex( HAS_PHONE_NUMBER )));

                if (hasPhoneNumber > 0) {
                    //This is to read multiple phone numbers associated with the same contact
                    Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null,
                            Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);

                    while (phoneCursor.moveToNext()) {
                        phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                        // The name is appended once per phone row, so while names are non-null the
                        // name list lines up entry for entry with the number list. A comma inside a
                        // name becomes a space, so that it does not split the name in two.
                        if (name != null) {
                            if (contactName == null) {
                                contactName = name.replace(',', ' ');
                                nameCount++;
                            }
                            else {
                                contactName += "," + name.replace(',', ' ');
                                nameCount++;
                            }
                        }


                        // A null number is stored as "none" so the number list keeps exactly one
                        // entry per phone row.
                        if (phoneNumber != null) {
                            if (contactNumber == null) {
                                contactNumber = phoneNumber;
                                phoneCount++;
                            }
                            else {
                                contactNumber += "," + phoneNumber;
                                phoneCount++;
                            }
                        }
                        else {
                            if (contactNumber == null) {
                                contactNumber = "none";
                                phoneCount++;
                            }
                            else {
                                contactNumber += "," + "none";
                                phoneCount++;
                            }
                        }
                    }
                    phoneCursor.close();

                    // Read the email ids of the contact, keeping the last one
                    email = null;
                    Cursor emailCursor = contentResolver.query(EmailCONTENT_URI,    null,
                            EmailCONTACT_ID+ " = ?", new String[] { contact_id }, null);

                    while (emailCursor.moveToNext()) {
                        // Each row overwrites email, so only the contact's last email row in
                        // provider order survives.
                        email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
                    }

                    // Exactly one email entry per contact with phone numbers, "none" when it has
                    // no email, so emails line up with contacts and not with the name entries.
                    if (email != null) {
                        if (contactEmail == null) {
                            contactEmail = email;
                            emailCount++;
                        }
                        else {
                            contactEmail += "," + email;
                            emailCount++;
                        }
                    }
                    else {
                        if (contactEmail == null) {
                            contactEmail = "none";
                            emailCount++;
                        }
                        else {
                            contactEmail += "," + "none";
                            emailCount++;
                        }
                    }
                    emailCursor.close();
                }
            }

            Log.d("GetContactInfoTask", "name count " + nameCount +" phone count " + phoneCount + " email count " + emailCount);
            // Called on the background thread, before onPostExecute hides the dialog.
            iGetContactInfoTask.GetContactInfoTaskComplete(contactName,contactNumber,contactEmail);
        }
        else
        {

            // Fail happens only when the provider returns no contacts at all. If contacts exist
            // but none has a phone number, Complete is called with three null strings.
            iGetContactInfoTask.GetContactInfoTaskFail();
        }
        cursor.close();

    }
}
