/*
 * Exposes TimeController's time strings as static calls for a Unity player, showing short toasts
 * while debug is on. The constructor must run first, because it stores UnityPlayer.currentActivity
 * and builds the TimeController in static fields that every other method uses. Each getter posts a
 * debug toast to the UI thread. It then wraps the matching TimeController call in a FutureTask,
 * runs that task on the UI thread and blocks the caller until it finishes. An interrupt or a
 * failure is printed and leaves the result as an empty string.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TimePlugin 
{	
    /**
     * These fields are shared by all instances, and each new TimePlugin replaces both.
     */
    private static TimeController timeController;
    private static Activity activity;
     
    /**
     * Starts true, so toasts appear until SetDebug(0) has run.
     */
    private static boolean isDebug = true ;

	public TimePlugin() 
	{
        activity = UnityPlayer.currentActivity;
        timeController = new TimeController(activity);
	}

	
	/**
	 * The flag changes only when this queued runnable runs on the UI thread. 0 turns debug off
	 * silently, and any other value turns it on and toasts it, so 5 shows "enable debug 5".
	 */
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	if(val == 0){
            		isDebug = false;
            	}else{
            		isDebug = true;
            		Toast.makeText(activity, "[TimePlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
            	}
            }
        });
	}
	
	public static String getTime()
	{
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	 // This toast runnable is queued before the task, so it reads isDebug before the
            	 // time is read.
            	 if(isDebug) Toast.makeText(activity, "[TimePlugin] getting time...", Toast.LENGTH_SHORT).show();
            }
        });
		
		String timeNow = "";
		FutureTask<String> futureResult = new FutureTask<String>(
                new Callable<String>() {
                    public String call() throws Exception {
                        return timeController.getTime();
                    }
                });
		// When called from the UI thread, runOnUiThread runs the task at once, so the get below
		// does not wait on itself.
		activity.runOnUiThread(futureResult);
		 try {
             // Blocks until the task has run, and an exception thrown by the controller arrives
             // here as ExecutionException.
             timeNow = futureResult.get();
         } catch (InterruptedException e) {
             e.printStackTrace();
         } catch (ExecutionException e) {
             e.printStackTrace();
         }
		return timeNow;
	}
	
	public static String getHour()
	{
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	 if(isDebug) Toast.makeText(activity, "[TimePlugin] get Hour...", Toast.LENGTH_SHORT).show();
            }
        });
		
		String hour = "";
		FutureTask<String> futureResult = new FutureTask<String>(
                new Callable<String>() {
                    public String call() throws Exception {
                        return timeController.getHour();
                    }
                });
		activity.runOnUiThread(futureResult);
		 try {
             hour = futureResult.get();
         } catch (InterruptedException e) {
             e.printStackTrace();
         } catch (ExecutionException e) {
             e.printStackTrace();
         }
		return hour;
	}
	
	public static String getMinute()
	{
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	 if(isDebug) Toast.makeText(activity, "[TimePlugin] get Minute...", Toast.LENGTH_SHORT).show();
            }
        });
		
		String minute = "";
		FutureTask<String> futureResult = new FutureTask<String>(
                new Callable<String>() {
                    public String call() throws Exception {
                        return timeController.getMinute();
                    }
                });
		activity.runOnUiThread(futureResult);
		 try {
             minute = futureResult.get();
         } catch (InterruptedException e) {
             e.printStackTrace();
         } catch (ExecutionException e) {
             e.printStackTrace();
         }
		return minute;
	}
	
	public static String getSecond()
	{
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	 if(isDebug) Toast.makeText(activity, "[TimePlugin] get second...", Toast.LENGTH_SHORT).show();
            }
        });
		
		String second = "";
		FutureTask<String> futureResult = new FutureTask<String>(
                new Callable<String>() {
                    public String call() throws Exception {
                        return timeController.getSecond();
                    }
                });
		activity.runOnUiThread(futureResult);
		 try {
			 second = futureResult.get();
         } catch (InterruptedException e) {
             e.printStackTrace();
         } catch (ExecutionException e) {
             e.printStackTrace();
         }
		return second;
	}
}
