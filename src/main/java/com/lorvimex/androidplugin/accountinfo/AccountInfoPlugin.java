/*
 * Static entry points that Unity calls, all backed by a single AccountInfoController. The
 * constructor must run once first, because it stores UnityPlayer.currentActivity and the
 * controller in the static fields the other methods read. Each method posts its work to the UI
 * thread with runOnUiThread. isDebug starts true and only decides whether a confirmation toast
 * follows.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AccountInfoPlugin {
	private static Activity activity;
	private static AccountInfoController accountInfoController;
	private static boolean isDebug = true;
	public AccountInfoPlugin(){
		activity = UnityPlayer.currentActivity;
		accountInfoController = new AccountInfoController(activity);
	}
	
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} 
				else {
					isDebug = true;
					Toast.makeText(activity, "[AccountInfoPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	public static void setAccountCallbackListener(final IAccountCallback iAccountCallback){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				accountInfoController.setEmailAccountCallbackListener(iAccountCallback);
				if(isDebug){
				   Toast.makeText(activity, "[DeviceInfoPlugin] setAccountCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	/**
	 * getEmail and its contact queries run on the UI thread, so the callback is also invoked
	 * there.
	 */
	public static void getAccount(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				accountInfoController.getEmail();
				if(isDebug){
				   Toast.makeText(activity, "[DeviceInfoPlugin] getAccount", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
}
