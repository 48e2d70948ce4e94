/*
 * Drives Android text-to-speech from a Fragment and reports outcomes to an optional TTSCallback.
 * Once the host activity exists, it listens for the data-installed broadcast and asks the platform
 * to check voice data. A passing check, or a later install broadcast, creates the single
 * TextToSpeech engine, whose onInit marks it ready. Speaking, pitch, rate and language calls act
 * on that engine, and the locale methods share a cached country list. Utterance start, done and
 * error events are forwarded through the progress listener with the id given to speak.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TextToSpeechController extends Fragment  implements TextToSpeech.OnInitListener 
{
	protected static final String TAG = "TextToSpeechController";
	 
    /**
     * Request code for the voice data check; onActivityResult acts only on results carrying it.
     */
    private int MY_DATA_CHECK_CODE = 0;
    private Activity activity;
    private TextToSpeech tts ;
    private String whatToSay;
    /**
     * Set only by a successful onInit and cleared in onActivityCreated; getAvailableLocale reports
     * an empty string while it is false.
     */
    private boolean hasInit = false;
    /**
     * Filled by getAvailableLocale and searched by setLocaleByCountry, so no country can match
     * until a scan has run.
     */
    private List<Locale> localeList = new ArrayList<Locale>();
    /**
     * Comma-joined country codes of localeList, built once. Null means no scan has found a
     * country, and nothing here resets it.
     */
    private String localeCountry = null;
 
    /**
     * Optional, and every call through it is guarded by a null check, so events are dropped while
     * it is unset.
     */
    private TTSCallback ttsCallback;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	getActivityInstance();
    	Log.e("TTS"," onCreate");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	// Clears readiness until onInit next reports success.
    	hasInit = false;
    	getActivityInstance();
    	// The receiver is registered before the data check so that an install started from that
    	// check is still heard.
    	registerBroadcastEvent();
    	checkTTSData();
    	Log.e("TTS"," onActivityCreated" );
    }
    
    @Override 
    public void onPause()
    {
    	super.onPause();
    }
    
    @Override 
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override 
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    public void checkTTSData()
    {
    	// When no activity resolves for the install action, no check is started and this path
    	// creates no engine.
    	if(checkTTSActivity()){
    		Log.e("TTS"," checking TTSData..." );
	        Intent checkIntent = new Intent();
	        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA); 
	        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
    	}
    }
    
    public boolean checkTTSActivity()
    {
    	getActivityInstance();
    	PackageManager pm = activity.getPackageManager();
    	
    	Intent installIntent = new Intent();
        installIntent.setAction(
            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category, the
        // ones startActivity would reach.
        ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
        	 Log.e("TTS"," Not able to find the activity which should be started for this intent ");
            // Not able to find the activity which should be started for this intent.
        	return false;
        } else {
        	Log.e("TTS"," able to find the activity which should be started for this intent ");
        	return true;
        }
    }
    
    public void registerBroadcastEvent()
    {
    	getActivity().registerReceiver(ttsBroadcastReceiver, new IntentFilter(
  	          	       TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED)); 
    }
    
    public void unregisterBroadcastEvent()
    {
    	getActivity().unregisterReceiver(ttsBroadcastReceiver);
    }
    
    private void getTTSInstance()
    {
    	// Both onActivityResult and the install broadcast may call this, and the null check keeps
    	// it to one engine.
    	if(tts == null)
    	{
 		   tts = new TextToSpeech(getActivity(), this);
 		   // The listener is attached right after construction, before onInit, so it is in place
 		   // for the first utterance.
 		   tts.setOnUtteranceProgressListener(utteranceProgressListener);
    	}
    }
    
    private void getActivityInstance()
    {
    	if(activity == null){
    		activity = getActivity();
    	}
    }
    
    public void setTextToSpeechCallbackListener(TTSCallback ttsCallback)
    {
    	this.ttsCallback = ttsCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.e("TTS"," onActivityResult");
        if (requestCode == MY_DATA_CHECK_CODE) 
        {
        	 Log.e("TTS"," onActivityResult MY_DATA_CHECK_CODE");
            // A passing check creates the engine. Any other result opens the installer, and the
            // engine then comes from the ACTION_TTS_DATA_INSTALLED broadcast handled by
            // ttsBroadcastReceiver.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            	 Log.e("TTS"," onActivityResult CHECK_VOICE_DATA_PASS");
               // data exists, so create the TextToSpeech object
               Log.e("TTS"," data is installed");
                getTTSInstance();
            }
            else {
            	Log.e("TTS"," missing data, install it");
               // missing data, install it
               Intent installIntent = new Intent();
               installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
               startActivity(installIntent);
            }
        }
    }

    @Override
    public void onInit(int status) 
    {
  	  // Reports readiness through Init as 1 or 0, and only success sets hasInit.
  	  if (status == TextToSpeech.SUCCESS) 
		  {
  		  	hasInit = true;
  		    if(ttsCallback != null){
  		    	ttsCallback.Init(1);
  		    }
  		    Log.e("TTS","initialized successfully");
		  } 
	      else
	      {
	    	  if(ttsCallback != null){
	    		  ttsCallback.Init(0);
	    	  }
  		      Log.e("TTS", "Initilization Failed!");
	      }
    }
    
    /**
     * Uses tts without a null check, so it needs an engine from a passed data check or an install
     * broadcast. QUEUE_FLUSH drops any pending text before speaking.
     */
    public void speak(String whatToSay, String utteranceId)
    {
    	this.whatToSay = whatToSay;
    	int currentApiVersion = Build.VERSION.SDK_INT;
    	// From API 21 the utterance id is passed as its own argument. Older versions take it from
    	// the parameter map under KEY_PARAM_UTTERANCE_ID, which is how the progress listener
    	// receives it.
    	if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
    	{
    	   Bundle params = new Bundle();
       	   params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
    	   tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
    	}
    	else
    	{
    		HashMap<String, String> map = new HashMap<String, String>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
    		tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, map);
    	}
    }
    
    /**
     * Afterwards tts is null, so speak needs a new engine, and the guarded methods do nothing or
     * report 0 until getTTSInstance runs again.
     */
    public void Shutdown(){
		if(tts != null){
		 	 tts.stop();
		     tts.shutdown();
		     tts = null;
		}
    }
    
    public boolean isSpeaking(){
    	boolean val = false;
		if(tts != null){
			val =  tts.isSpeaking();
		}
		return val;
    }
    
    BroadcastReceiver ttsBroadcastReceiver = new BroadcastReceiver()
    {
         @Override
         public void onReceive(Context context, Intent intent) 
         {
              String action = intent.getAction();
              if (action.equals(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED)
                        ) 
              {                   
                  getTTSInstance();
              }
         }
    };
    
    /**
     * Each event carries the utterance id given to speak and is forwarded to ttsCallback when it
     * is set, then logged.
     */
    UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener()
    {
        @Override
        public void onDone(String utteranceId) {
        	if(ttsCallback != null){
      		    ttsCallback.onDoneSpeech(utteranceId);
      	    }
            Log.d(TAG, "onDone ( utteranceId :" + utteranceId + " ) ");
        }

        @Override
        public void onError(String utteranceId) {
        	if(ttsCallback != null){
      		    ttsCallback.onErrorSpeech(utteranceId);
      	    }
            Log.d(TAG, "onError ( utteranceId :" + utteranceId + " ) ");
        }

        @Override
        public void onStart(String utteranceId) {
        	if(ttsCallback != null){
      		    ttsCallback.onStartSpeech(utteranceId);
      	    }
            Log.d(TAG, "onStart ( utteranceId :" + utteranceId + " ) "  );
        }
    };
    
    public void setPitch(float pitch)
    {
    	    // Without an engine the pitch is discarded, not stored for later.
    	    if(tts != null){
    	    	
    	    	// Values above 2.0 become 2.0 and values of 0.0 or less become 0.1. For example, 3.5
    	    	// gives 2.0 and -1 gives 0.1.
    	    	if(pitch > 2.0f) pitch = 2.0f;
        	    if(pitch <= 0.0f) pitch = 0.1f;
    	    	
    	        tts.setPitch(pitch);
    	    	Log.d(TAG, "setPitch ( pitch :" + pitch + " ) "  );
    	    }
    }
    
    public void setSpeechRate(float speechRate)
    {
    	    if(tts != null){
    	    	
    	    	// Same bounds as pitch: 5 becomes 2.0, 0 becomes 0.1, and 0.05 is kept.
    	    	if(speechRate > 2.0f) speechRate = 2.0f;
        	    if(speechRate <= 0.0f) speechRate = 0.1f;
        	    
    	    	tts.setSpeechRate(speechRate);
    	    	Log.d(TAG, "setSpeechRate ( speechRate :" + speechRate + " ) " );
    	    }
    }
    
    public void getAvailableLocale()
    {
    	 if(hasInit)
    	 {
    		 // A built list is reused without rescanning, so later calls return the same string.
    		 if(localeCountry == null)
    		 {
    			Locale[] locales = Locale.getAvailableLocales();
    			localeList.clear();
    			for (Locale locale : locales) 
    		 	{
    				// Every locale the JVM knows is checked against the engine. Only an exact
    				// LANG_COUNTRY_AVAILABLE result is kept, and other available results are
    				// skipped.
    				int res = tts.isLanguageAvailable(locale);
			 		if(res == TextToSpeech.LANG_COUNTRY_AVAILABLE) 
			 		{
			 			Log.e("TTS","available locale country: " + locale.getCountry() + " name: " 
			    				+ locale.getDisplayName() + " lang: " + locale.getLanguage());
			 			localeList.add(locale);
			 			// Builds, for example, "US,GB" from en_US then en_GB. A country shared by
			 			// two kept locales, such as en_US and es_US, appears twice.
			 			if(localeCountry == null)
			 			{
			 				localeCountry = locale.getCountry();
			 			}else{
			 				localeCountry = localeCountry + "," + locale.getCountry();
			 			}
			 		}	
    		 	}
    			// If nothing matched, localeCountry stays null, the callback receives null and the
    			// next call scans again.
    			if(ttsCallback != null){
		    		ttsCallback.onGetLocaleCountry(localeCountry);
	    		}
    		 }else{
    			 if(ttsCallback != null){
    		    	ttsCallback.onGetLocaleCountry(localeCountry);
	    		 }
    		 }
    	 }else{
    		 // Not ready yet, so an empty string is reported.
    		 if(ttsCallback != null){
		    	ttsCallback.onGetLocaleCountry("");
    		 }
    	 }
    }
    
    /**
     * Uses the first entry in localeList whose country matches. With no match, 0 is reported and
     * the language is left unchanged.
     */
    public void setLocaleByCountry(String localeCountry)
    {
    	if(tts != null)
    	{
    		int result = TextToSpeech.LANG_NOT_SUPPORTED;
    		int len = localeList.size();
    		for(int index = 0; index < len; index++)
    		{
    			Locale locale = localeList.get(index);
    			// Matches on the country code alone and exactly, so with [en_US, es_US] the input
    			// "US" picks en_US and "us" matches nothing.
    			if(locale.getCountry().equals(localeCountry))
    			{
    				result = tts.setLanguage(locale);
    				break;
    			}
    		}
		             
			// Any other setLanguage result, such as LANG_AVAILABLE, is reported as success.
			if (result == TextToSpeech.LANG_MISSING_DATA
			        || result == TextToSpeech.LANG_NOT_SUPPORTED) 
			{
	        
			   if(ttsCallback != null){
			    	  ttsCallback.onSetLocale(0);
			   }
			   Log.e("TTS", "This Language is not supported");
			} else 
			{
				if(ttsCallback != null){
  		           ttsCallback.onSetLocale(1);
  	    		}
			}
    	}else{
    		// Without an engine, 0 is reported and localeList is not searched.
    		if(ttsCallback != null){
      		   ttsCallback.onSetLocale(0);
    		}
    	}
    }
    
    /**
     * Maps an index to a fixed Locale constant. Some entries carry only a language, such as
     * ENGLISH, and 17 is ROOT.
     */
    public void setLocale(int val)
    {
    	if(tts != null)
    	{
    		int result = 0;
    		
    		switch(val)
    		{
	    		case 0:
	         		result = tts.setLanguage(Locale.US);
	         		break;
	         		
	    		case 1:
	         		result = tts.setLanguage(Locale.UK);
	         		break;
	         		
	    		case 2:
	         		result = tts.setLanguage(Locale.CANADA);
	         		break;
	         		
	    		case 3:
	         		result = tts.setLanguage(Locale.CANADA_FRENCH);
	         		break;
	         		
	    		case 4:
	         		result = tts.setLanguage(Locale.CHINA);
	         		break;
	         		
	    		case 5:
	         		result = tts.setLanguage(Locale.CHINESE);
	         		break;
	         		
	    		case 6:
	         		result = tts.setLanguage(Locale.ENGLISH);
	         		break;
	         		
	    		case 7:
	         		result = tts.setLanguage(Locale.FRANCE);
	         		break;
	         		
	    		case 8:
	         		result = tts.setLanguage(Locale.GERMAN);
	         		break;
	         		
	    		case 9:
	         		result = tts.setLanguage(Locale.GERMANY);
	         		break;
	         		
	    		case 10:
	         		result = tts.setLanguage(Locale.ITALIAN);
	         		break;
	         		
	    		case 11:
	         		result = tts.setLanguage(Locale.ITALY);
	         		break;
	         		
	    		case 12:
	         		result = tts.setLanguage(Locale.JAPAN);
	         		break;
	         		
	    		case 13:
	         		result = tts.setLanguage(Locale.JAPANESE);
	         		break;
	         		
	    		case 14:
	         		result = tts.setLanguage(Locale.KOREA);
	         		break;
	         		
	    		case 15:
	         		result = tts.setLanguage(Locale.KOREAN);
	         		break;
	         		
	    		case 16:
	         		result = tts.setLanguage(Locale.PRC);
	         		break;
	         		
	    		case 17:
	         		result = tts.setLanguage(Locale.ROOT);
	         		break;
	         		
	    		case 18:
	         		result = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
	         		break;
	         		
	    		case 19:
	         		result = tts.setLanguage(Locale.TAIWAN);
	         		break;
	         		
	    		case 20:
	         		result = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
	         		break;
	    
	    		// Values outside 0 to 20, such as -1 or 21, fall back to US like index 0.
	    		default:
	    	 		result = tts.setLanguage(Locale.US);
    			}
             
			// Reported the same way as in setLocaleByCountry: missing data or unsupported gives 0,
			// and anything else gives 1.
			if (result == TextToSpeech.LANG_MISSING_DATA
			               || result == TextToSpeech.LANG_NOT_SUPPORTED) 
			{
	        
				if(ttsCallback != null){
				    	  ttsCallback.onSetLocale(0);
				}
				
				Log.e("TTS", "This Language is not supported");
			} else 
			{
				if(ttsCallback != null){
  		           ttsCallback.onSetLocale(1);
  	    		}
			}
        } else
        {
        	// Without an engine the index is ignored and 0 is reported.
        	if(ttsCallback != null){
	           ttsCallback.onSetLocale(0);
            }
        }
    }
}
