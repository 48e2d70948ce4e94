/*
 * Receives TextToSpeechController events: init and locale results as 1 or 0, country lists and
 * utterance progress.
 */
package com.lorvimex.androidplugin.tts;

public interface TTSCallback 
{
	void Init(int success);
	void onSetLocale(int success);
	void onGetLocaleCountry(String country);
	void onStartSpeech(String utteranceId);
    void onDoneSpeech(String utteranceId);
    void onErrorSpeech(String utteranceId);  
}
