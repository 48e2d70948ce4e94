/*
 * A success carries the joined emails and the name-and-phones text; a failure carries nothing.
 */
package com.lorvimex.androidplugin.accountinfo;

/**
 * Results of AccountInfoController.getEmail, handed in by the plug-in's caller.
 */
public interface IAccountCallback {
	public void GetAccountComplete(String emails, String nameAndPhones);
	public void GetAccountFail();
}
