/*
 * Reads the device's accounts through AccountManager and reports them in two ways. getEmailAccount
 * returns the email-shaped account names joined with "_" and shows them in a toast. getEmail
 * splits the account names into comma-separated email and phone lists and looks up contact rows
 * whose email equals an account name to pick a display name. It then passes the result to the
 * IAccountCallback stored by setEmailAccountCallbackListener, and with no stored callback it only
 * logs.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountInfoController {
	private Activity activity;
	private IAccountCallback iAccountCallback;
	public AccountInfoController(Activity act){
		activity = act;
	}
	
	public void setEmailAccountCallbackListener(IAccountCallback ac){
		iAccountCallback = ac;
	}
	

	
	/**
	 * Returns every account name that matches the email pattern, each followed by "_", or "" when
	 * none matches. It also logs the result and shows it in a toast.
	 */
	public String getEmailAccount(){
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(activity.getBaseContext()).getAccounts();
        String emails = "";
		for (Account account: accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		        emails += account.name + "_";
		    }
		}
		Log.d("DeviceInfoController", " getEmailAccount "+  emails);
		showToastMessage("[DeviceInfoController] getEmailAccount " + emails);
		return emails;
	}
	
	public void getEmail(){
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Pattern phonePattern = Patterns.PHONE;
		Account[] accounts = AccountManager.get(activity.getBaseContext()).getAccounts();

		String name = null, email = null, emailList = null, id = null, accountName = null, phoneNumberList = null, phone = null;

		// With no accounts, or a null first name, both lists stay null, so a stored callback gets
		// GetAccountFail.
		if(accounts.length > 0 && accounts[0].name != null){
			accountName = accounts[0].name;
			// The first account's placeholder and parameter are added here, and the loop adds one
			// more pair for each later index. Placeholders and parameters therefore stay equal in
			// number; three accounts give three "= ?" terms joined by " or ".
			String contactsWhere = ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?";
			ArrayList<String> contactsWhereParams = new ArrayList<String>();
			contactsWhereParams.add(accountName);
			for (int i = 0; i < accounts.length; i++){
				if (i > 0){
					contactsWhere += " or " + ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?";
					contactsWhereParams.add(accounts[i].name);
				}
	
				// The email test runs first, so a name matching both patterns goes only into
				// emailList. Names matching neither are still part of the contacts query.
				if (emailPattern.matcher(accounts[i].name).matches()){
					if (emailList == null){
						emailList = accounts[i].name;
					}
					else{
						emailList += "," + accounts[i].name;
					}
				}
				else if (phonePattern.matcher(accounts[i].name).matches()){
					if (phoneNumberList == null){
						phoneNumberList = accounts[i].name;
					}
					else{
						phoneNumberList += "," + accounts[i].name;
					}
				}
			}
			String[] contactsWhereParamsArray = contactsWhereParams.toArray(new String[contactsWhereParams
					.size()]);
			ContentResolver cr = activity.getContentResolver();
			Cursor emailCur = cr.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					contactsWhere, contactsWhereParamsArray, null);
			// Each row overwrites id and email, so after the loop id holds the last row's contact.
			// Meanwhile name keeps the longest display name seen; for example, "Ann" then "Ann
			// Lee" leaves "Ann Lee".
			while (emailCur.moveToNext()){
				id = emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
				email = emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				String newName = emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
				
				if (name == null || newName.length() > name.length()){
					name = newName;
				}
				
				Log.v("Got contacts", "ID " + id + " Email : " + email + " Name : "+ name);
			}
			emailCur.close();
			// Phone numbers are looked up only for that last contact. phone is overwritten for
			// each row and only logged; it is never passed to the callback.
			if (id != null)
			{
				// Get all phone numbers.
				Cursor pCur = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { id }, null);
				while (pCur.moveToNext()){
					phone = pCur
							.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					Log.v("Got contacts", "phone" + phone);
				}
				pCur.close();
			}
		}
		
		if (iAccountCallback != null) {
			if (emailList != null){
				// The second value is the contact name plus the phone-shaped account names, e.g.
				// "Ann Lee,12345". With no matching contact, string concatenation turns the null
				// name into "null".
				if (phoneNumberList != null){
					iAccountCallback.GetAccountComplete(emailList, name + "," + phoneNumberList);
				}
				else{
					// name is passed as it is here, so it is null when no contact row matched.
					iAccountCallback.GetAccountComplete(emailList, name);
				}
				
			}
			else{
				iAccountCallback.GetAccountFail();
			}
		}
		Log.v("Device Info Controller", "name: " + name + " emailList: " + emailList + " phone: " + phoneNumberList);
		
		
	}
	
	/**
	 * Toast needs a thread with a Looper, so callers should run this on the UI thread.
	 */
	void showToastMessage(String message) {
		Context context = activity;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
	}
}
