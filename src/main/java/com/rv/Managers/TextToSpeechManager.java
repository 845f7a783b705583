package com.rv.Managers;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.Locale;

public class TextToSpeechManager implements TextToSpeech.OnInitListener {
	
	TextToSpeech mTextToSpeech;
	MediaPlayer mMediaPlayer;
	/**
	 * Milliseconds the beep plays before it is stopped and speech starts.
	 */
	public static final int BEEP_LENGTH=10000;
	public static final String mAppend=" has crossed the limits";
	 public TextToSpeechManager() {
		 InitT2S();
		 InitMediaPlayer();
	}
	 
	 Handler mHandler = new Handler();

	public void InitT2S(){
		 mTextToSpeech = new TextToSpeech(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), this);
	}
	 
	public void InitMediaPlayer(){
		 if(mMediaPlayer==null){
			  mMediaPlayer = MediaPlayer.create(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), R.raw.beep);
	  			mMediaPlayer.setVolume(0.7f, 0.7f);
		 }
	}

	@Override
	public void onInit(int status) {
		// On ERROR the language stays unset and speak() calls later have no effect.
		if (status == TextToSpeech.ERROR) {
	    } else {
	     mTextToSpeech.setLanguage(Locale.US);
	    }
	}
	
		
	public void AlertOutOfCharge() {
		
		if(mMediaPlayer!=null)
			mMediaPlayer.start();
		
	}
	
public void AlertLimitsCrossed() {
		
		if(mMediaPlayer!=null)
			mMediaPlayer.start();
		
	}

public void Speak(final String mPatientID, final String mMessage){ 
	 
	 // Releases the old player, so the next line always creates a new one; InitT2S likewise
	 // replaces the engine, once the old one is shut down, on every call.
	 mMediaPlayer.release();
	 mMediaPlayer = null;
	 InitMediaPlayer();
	 mTextToSpeech.shutdown();
	 InitT2S();
	  mMediaPlayer.start();
	  // mMessage is spoken 10 s later, after the beep ends; the posted runnable runs on the thread
	  // that created this manager.
	  mHandler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
	     mMediaPlayer.stop();
	     //get the patient details 
	     
	     // Quotes are doubled so the id stays a single SQL string literal
	     String mSQL="select * from patient_table where patient_id = '"+String.valueOf(mPatientID).replace("'", "''")+"';";
	     
	     Cursor mCursor=SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
	     
	     if(mCursor!=null && mCursor.getCount()>0){
	      
	      // speak only when the patient's mute flag is "1"
	      
	      mCursor.moveToFirst();
	      
	      // Throws NullPointerException when the mute column is null.
	      if(mCursor.getString(mCursor.getColumnIndex("mute")).equals("1"))
	       mTextToSpeech.speak(mMessage+mAppend, 0, null);

	      // The cursor is left open when it holds no rows.
	      mCursor.close();
	     }
	     
	    }
	   }, BEEP_LENGTH);
	  
	 }
public void SpeakMessage(String mMessage){
		
		mTextToSpeech.speak(mMessage+mAppend, 0, null);

}
	
	public void Mute(){
		// Throws NullPointerException if MediaPlayer.create returned null in InitMediaPlayer.
		mMediaPlayer.stop();
		mTextToSpeech.stop();
		
	}
}
