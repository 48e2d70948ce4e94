/*
 * Reads the device clock through Calendar and returns it as strings: a combined 12-hour time with
 * an AM or PM suffix, or the hour, minute or second alone.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;

import java.util.Calendar;

public class TimeController
{
	private Activity activity;
	public TimeController(Activity activity)
	{
		this.activity = activity;

	}

	public String getTime()
	{
		String time = "";
		Calendar now = Calendar.getInstance();
		 int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
	     // Noon stays 12 because only hours above 12 are reduced, while 15 becomes 3.
	     if (hour > 12) hour -= 12;      // Change 24 hour format to 12 hour format 

		 int minute = now.get(Calendar.MINUTE);
		 int second = now.get(Calendar.SECOND);
		 
	     // Fields are not zero-padded, so 14:05:09 yields "2:5:9 PM".
	     int amPm = now.get(Calendar.AM_PM);
	     if(amPm == Calendar.AM)
	         time = hour+":"+ minute+":"+second +" AM";
	      else
	          time = hour+":"+ minute+":"+second +" PM";
	     
	     return time;
	}
	
	public String getHour()
	{
		// Each getter takes its own Calendar snapshot, so separate hour, minute and second calls
		// can straddle a tick.
		Calendar now = Calendar.getInstance();
		return Integer.toString(now.get(Calendar.HOUR_OF_DAY)); // Get hour in 24 hour format
	}
	
	public String getMinute()
	{
		Calendar now = Calendar.getInstance();
		return Integer.toString(now.get(Calendar.MINUTE));
	}
	
	public String getSecond()
	{
		Calendar now = Calendar.getInstance();
		return Integer.toString(now.get(Calendar.SECOND));
	}
}
