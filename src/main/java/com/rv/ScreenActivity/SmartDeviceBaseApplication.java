package com.rv.ScreenActivity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.rv.Database.DatabaseSchema;
import com.rv.Managers.BuildManager;
import com.rv.Managers.CustomAccountManager;
import com.rv.Managers.CustomAuthenticatorManager;
import com.rv.Managers.CustomNotificationManager;
import com.rv.Managers.CustomSMSManager;
import com.rv.Managers.CustomStorageManager;
import com.rv.Managers.DatabaseManager;
import com.rv.Managers.KeypadManager;
import com.rv.Managers.RadioManager;
import com.rv.Managers.ResourceManager;
import com.rv.Managers.TextToSpeechManager;
import com.rv.thermometer.R;

/* Class application that handles the lowest most layer of the application and it's management and access
 * A global context object is available from this layer. It is used to access the database and helps in many other ways.
 */
public class SmartDeviceBaseApplication extends Application{
	private static Context singleton ;
	private static boolean mIsAuthenticating = false; //Variable that holds the authentication state
	
	private static DatabaseManager 				mDatabaseManager = null;
	private static TextToSpeechManager 			mTextToSpeechManager = null;
	private static RadioManager 				mRadioManager = null;
	private static CustomAccountManager 		mCustomAccountManager = null;
	private static CustomAuthenticatorManager	mCustomAuthenticatorManager = null;
	private static CustomNotificationManager 	mCustomNotificationManager = null;
	private static KeypadManager				mKeypadManager = null;
	private static boolean 						IsShowingActivity = false;
	private static CustomStorageManager 		mCustomStorageManager = null;
	private static CustomSMSManager 			mCustomSMSManager = null;
	
	
	/*Constructor to support this singleton application class. This is the lowest most hierarchical class*/ 
	public SmartDeviceBaseApplication()
	{
		
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every static getter reads this field, so none of them may be called before the
		// application has been created.
		singleton = this;
		Log.d("Base Application", "Initialized");	
		mTextToSpeechManager = new TextToSpeechManager();
		// The database is set up before any activity starts, so later lookups through the database
		// manager find their tables.
		DatabaseSchema.SetupDatabase(singleton);
		//Default archival hour, kept when one is stored
		if(GetArchivalHour() == null)
		{
			SetArchivalHour("1");
		}
	}
	
	//Function to get the offset that is used to display time
	public static int GetOffset()
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.offset),0);
		// Stored as a string and read back with Integer.valueOf, so a stored value that is not a
		// whole number throws NumberFormatException; the default is "0".
		return Integer.valueOf(mSharedPreferences.getString(singleton.getString(R.string.offset), "0"));
	}
	
	//Function to set the offset value
	public static void SetOffset(int mOffset)
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.offset),0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// Saved as a string so the getter can parse it; commit writes synchronously before
		// returning.
		mEditor.putString(singleton.getString(R.string.offset),""+mOffset);
		mEditor.commit();
	}
	
	/* Function to get the device metrics.
	 * return 	:	Bundle which has width,height and density of the display.
	 */
	public static Bundle GetDeviceMetrics()
	{
		Bundle mBundle =  new Bundle();
		DisplayMetrics mDisplayMetrics = singleton.getResources().getDisplayMetrics();
		mBundle.putInt("width", mDisplayMetrics.widthPixels);
		mBundle.putInt("height", mDisplayMetrics.heightPixels);
		mBundle.putInt("density", mDisplayMetrics.densityDpi);
		return mBundle;
	}
	
	//Function to return the SMS manager API
	public static CustomSMSManager GetCustomSMSManager()
	{
		if(mCustomSMSManager == null)
		{
			mCustomSMSManager = new CustomSMSManager();
		}
		return mCustomSMSManager;
	}
	
	//Function to return custom storage manager API
	public static CustomStorageManager GetCustomStorageManager()
	{
		if(mCustomStorageManager == null)
		{
			// The single storage manager is created on first use under this fixed archive name.
			mCustomStorageManager = new CustomStorageManager("ThermoTrakArchive");
		}
		return mCustomStorageManager;
	}
	
	//Function to get the custom notification manager for this application
	public static CustomNotificationManager GetCustomNotificationManager()
	{
		if(mCustomNotificationManager == null)
		{
			mCustomNotificationManager = new CustomNotificationManager(singleton);
		}
		return mCustomNotificationManager;
	}
	
	/* Function to return the keypad manager
	 * return	:	KeypadManager
	 */
	public static KeypadManager GetKeypadManager()
	{
		if(mKeypadManager == null)
		{
			mKeypadManager = new KeypadManager();
		}
		return mKeypadManager;
	}
	
	/* Function to return the custom authenticator. If the custom authenticator manager does not exist, 
	 *                        it is created else it is simply returned.
	 */
	public static CustomAuthenticatorManager GetCustomAuthenticatorManager()
	{
		if(mCustomAuthenticatorManager == null)
		{
			mCustomAuthenticatorManager = new CustomAuthenticatorManager(singleton);
		}
		return mCustomAuthenticatorManager;
	}
	
	public static void SetLastUpdatedTimestamp(String mTimestamp)
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.preference_key),0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(singleton.getString(R.string.preference_key), mTimestamp);
		mEditor.commit();
	}
	
	/* Function used to set the authentication state of the application
	 * mIsAuthenticating	:	Boolean Auth State
	 */
	public static void SetAuthenticating(boolean mIsAuthenticating)
	{
		SmartDeviceBaseApplication.mIsAuthenticating = mIsAuthenticating;
	}
	
	/* Function to return the authentication state of the application
	 * return	:	Boolean Authentication State
	 */
	public static boolean IsAuthenticating()
	{
		return mIsAuthenticating;
	}
	
	/* Function to return the account id from DB based on the email id
	 * 	return : account id
	 */
	public static String GetAccountID()
	{
		String mEmail = GetEmailID();
		//Quotes in the email are doubled so they cannot break out of the SQL literal
		String mSQL = "select * from accounts_table where email = '"+(mEmail == null ? null : mEmail.replace("'", "''"))+"';";
		Cursor mCursor = GetDatabaseManager().SelectOperation(mSQL);
		// With no account matching the email there is no account id.
		if(!mCursor.moveToFirst())
		{
			return null;
		}
		return mCursor.getString(mCursor.getColumnIndex("account_id"));
	}
	
	/* Function to set the email id
	 * mEmail	:	Email to be set as String
	 */
	public static void SetEmailID(String mEmail)
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.email),0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(singleton.getString(R.string.email), mEmail);
		mEditor.commit();
	}


	/* Function to get the email id
	 * 	return	: 	Email ID string as String
	 */
	public static String GetEmailID()
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.email),0);
		return mSharedPreferences.getString(singleton.getString(R.string.email), null);
	}
	
	public static void SetArchivalHour(String _mHour)
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.hour),0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(singleton.getString(R.string.hour),_mHour);
		mEditor.commit();
	}
	
	//Returns the archival hour
	public static String GetArchivalHour()
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.hour),0);
		return mSharedPreferences.getString(singleton.getString(R.string.hour), null);
	}
	
	//Function to set the default date
	public static void SetArchivalDate(String _mDate)
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.date),0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(singleton.getString(R.string.date),_mDate);
		mEditor.commit();
	}
	
	//Function to get the default date
	public static String GetArchivalDate()
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.date),0);
		return mSharedPreferences.getString(singleton.getString(R.string.date),null);
	}
	
	//Function to set the remote sound alerts preference
	public static void SetRemoteSoundAlerts(String mAlert)
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.remote_alerts),0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(singleton.getString(R.string.remote_alerts), mAlert);
		mEditor.commit();
	}
	
	//Function to return whether remote sound alerts is disabled or enabled 
	public static String GetRemoteSoundAlerts()
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.remote_alerts),0);
		return mSharedPreferences.getString(singleton.getString(R.string.remote_alerts), null);
	}
	
	//Function to set notifications in status bar
	public static void SetNotificationsAlerts(String mAlert)
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.notifications),0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(singleton.getString(R.string.notifications), mAlert);
		mEditor.commit();
	}
	
	//Function to get the notification status for the communications on status bar
	public static String GetNotificationsAlerts()
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.notifications),0);
		return mSharedPreferences.getString(singleton.getString(R.string.notifications), null);
	}
	
	/* Function to get the last updated timestamp
	 * 		return : Timestamp as a String
	 */
	public static String GetLastUpdatedTimestamp()
	{
		SharedPreferences mSharedPreferences = singleton.getSharedPreferences(singleton.getString(R.string.preference_key),0);
		return mSharedPreferences.getString(singleton.getString(R.string.preference_key), null);
	}

	/* Function to return the context of this application.
	 * 		return : Context of this application.
	 */
	public static Context GetSmartDeviceBaseContext()
	{
		return singleton;
	}
	
	/* Function to get the database manager. It creates a new instance of the database
	 * if one does not already exist. Otherwise, it just returns the existing database
	 * object.
	 */
	public static DatabaseManager GetDatabaseManager()
	{
		if(mDatabaseManager == null)
		{
			// Key 2 is the one passed to ResourceManager here; the result is cast to
			// DatabaseManager and cached for later calls.
			mDatabaseManager = (DatabaseManager) ResourceManager.GetInstance(ResourceManager.DATABASE_RESOURCE, singleton);
		}
		return mDatabaseManager;
	}
	
	/* Function to get the custom account manager. It always creates and returns a new
	 * instance of the account manager. This class handles the life cycle of an account.
	 */
	public static CustomAccountManager GetCustomAccountManager()
	{
		// Unlike the other getters, this never reuses a cached instance: each call builds a new
		// account manager.
		mCustomAccountManager = null;
		mCustomAccountManager = new CustomAccountManager();		
		return mCustomAccountManager;
	}
	
	public static RadioManager GetRadioManager()
	{
		Log.d("build no",""+BuildManager.GetBaseVersion());
		RadioManager mRadioManager = null;
		// Below base version 4.3 no radio manager exists and null is returned, so callers must
		// check for null before use.
		if(BuildManager.GetBaseVersion() >= 4.3)
		{
			if(SmartDeviceBaseApplication.mRadioManager == null)
			{
				// Bluetooth is set up once, when the shared radio manager is first created; later
				// calls return the same instance without setting it up again.
				SmartDeviceBaseApplication.mRadioManager = new RadioManager(singleton);
				SmartDeviceBaseApplication.mRadioManager.InitializeBluetooth();
				mRadioManager = SmartDeviceBaseApplication.mRadioManager;
			}
			else
			{
				mRadioManager = SmartDeviceBaseApplication.mRadioManager;
			}
		}
		return mRadioManager;
	}
	
	//Function to return if any activity is visible
	public static boolean IsAnyActivityVisible()
	{
		return IsShowingActivity;
	}
	
	//Function to set the activity as visible
	public static void SetActivityVisible(boolean mFlag)
	{
		// A single flag is shared by every activity, so it holds whichever value was set last.
		IsShowingActivity = mFlag;
	}

	public static TextToSpeechManager GetTextToSpeechManager()
	{
		// Can be null if called before the application has been created.
		return mTextToSpeechManager;
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}
