/*
 * Runs a background thread that repeatedly scans for Bluetooth LE advertisements for 7 seconds,
 * processes what it collected, then waits 8 seconds. The scan callback parses each advertisement
 * and stages readings from actively assigned devices in temp_body_temp_log_table; the battery
 * level decides between a charge broadcast and out-of-charge handling. SelectData then averages
 * the staged readings per active device, broadcasts a graph update, and appends changed values to
 * body_temp_log_table. It also checks the patient's limits to send SMS, a remote alert task and
 * speech, then empties the staging table. ArchiveData moves logged rows up to a timestamp into a
 * table named after that timestamp, and StartMonitorServiceWorker must run before
 * StopMonitorServiceWorker.
 */
package com.rv.Service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.rv.AsynchTasks.TriggerRemoteAlertAsynchTask;
import com.rv.Managers.CustomSMSManager;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.RadioManager;
import com.rv.Managers.UtilityManager;
import com.rv.Parser.BluetoothScanRecordParser;
import com.rv.ScreenActivity.PatientScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

public class MonitorServiceWorker implements Runnable 
{
	/**
	 * Written by Start and Stop on the caller's thread and read by the loop on the worker thread;
	 * volatile makes the change visible to the loop without locking.
	 */
	volatile boolean IsRunning;
	Context mContext;
	/**
	 * Replaced with a new instance on each GetRadioManager or ResetRadioManager call.
	 */
	RadioManager mRadioManager;
	/**
	 * Its name is the log tag for the loop and both scan callbacks, so it must be set by
	 * StartMonitorServiceWorker before any of them run.
	 */
	Thread mThread;
	
	public MonitorServiceWorker(Context _mContext)
	{
		IsRunning=false;
		mContext=_mContext;
	}
	
	/**
	 * The "A" prefix keeps the table name starting with a letter even when the given name begins
	 * with a digit.
	 */
	public void CreateLogTable(String mTableName)
	{
		NetworkManager.GetTimeStamp().split(" ");
		String mSQL = "create table if not exists A"+mTableName+"(id integer primary key autoincrement,patient_id varchar(255),mac_id varchar(255),body_temp varchar(255),timestamp varchar(255));";
		SmartDeviceBaseApplication.GetDatabaseManager().CreateTable(mSQL);
	}
	
	/**
	 * Rows are copied into the archive table before the same timestamp range is deleted, so they
	 * leave the live log only after the copy. The <= test compares text, so the range is correct
	 * only if the stored timestamps sort as strings.
	 */
	public void ArchiveData(String mTableName,String mTimeStamp)
	{
		Log.d("Archiving data","true");
		CreateLogTable(mTableName);
		String mSQL="select * from body_temp_log_table where timestamp <= '"+mTimeStamp+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		String mInsertSQL = "INSERT OR REPLACE INTO A"+mTableName+" ( patient_id, mac_id, body_temp, timestamp ) VALUES ( ?, ?, ?, ? )";
		if((mCursor!=null)&&(mCursor.getCount()>0))
		{
			SmartDeviceBaseApplication.GetDatabaseManager().FastInsertBodyTempArchivalTable(mInsertSQL, mCursor);
		}
		// The delete runs even when the select returned nothing, which removes nothing because it
		// uses the same predicate.
		String mWhere = "timestamp <= '"+mTimeStamp+"'";
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("body_temp_log_table", mWhere);
		
	}
	
	/**
	 * The field is cleared first, so every call builds a new RadioManager and initializes
	 * Bluetooth again; the run loop calls this up to three times per cycle.
	 */
	public RadioManager GetRadioManager()
	{
		mRadioManager = null;
		if(mRadioManager == null)
		{
			
				mRadioManager = new RadioManager(mContext);
				mRadioManager.InitializeBluetooth();
				return mRadioManager;
			
		}
		else
		{
			mRadioManager.InitializeBluetooth();
			return mRadioManager;
		}
	}
	
	/**
	 * Disables the adapter of the current manager before replacing it, so mRadioManager must
	 * already be set, as it is after GetRadioManager in run.
	 */
	public RadioManager ResetRadioManager()
	{
		mRadioManager.GetBTAdapter().disable();
		mRadioManager = null;
		if(mRadioManager == null)
		{
			
				mRadioManager = new RadioManager(mContext);
				mRadioManager.InitializeBluetooth();
				return mRadioManager;
			
		}
		else
		{
			mRadioManager.InitializeBluetooth();
			return mRadioManager;
		}
	}

	
	
	/**
	 * Creates a new thread on each call; the flag is set before start so that the loop's first
	 * check passes.
	 */
	public void StartMonitorServiceWorker()
	{
		mThread=null;
		mThread=new Thread(this);
		mThread.setName("MonitorServiceWorker");
		mThread.setPriority(Thread.MAX_PRIORITY);
		IsRunning=true;
		mThread.start();
		
	}
	
	public boolean GetMonitorServiceWorkerStatus()
	{
		return IsRunning;
	}
	
	public void StopMonitorServiceWorker()
	{
		// Clearing the flag first means the interrupt only cuts short the current sleep, and the
		// loop then ends at its next check. The thread must have been started, or mThread is null
		// here; it is kept, since the loop and the scan callbacks still read its name.
		IsRunning=false;
		mThread.interrupt();
	}

	@Override
	public void run()
	{
		// Gives this thread a Looper; after the flag clears and the while loop ends, Looper.loop
		// keeps the thread alive to process its message queue.
		Looper.prepare();
		// When Bluetooth is off, neither sleep runs, so the loop checks again straight away.
		while(IsRunning)
		{
			Log.d(mThread.getName(),"Worker running");
			if(GetRadioManager().IsBluetoothON())
			{
				 // A false result from startLeScan means the scan did not start; one retry is made
				 // on a freshly reset adapter, and its result is not checked.
				 boolean state = GetRadioManager().GetBTAdapter().startLeScan(mKitKatWoker);
				if(!state)
				{
					 ResetRadioManager().GetBTAdapter().startLeScan(mKitKatWoker);
					
				}
				Log.d(mThread.getName(),"Worker collecting data");
				try 
				{
					// The 7-second scan window; an interrupt from Stop ends it early, and the
					// catch lets the scan stop and SelectData still run.
					Thread.sleep(7000);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				// The same callback object is passed so that the scan it registered is the one
				// stopped.
				GetRadioManager().GetBTAdapter().stopLeScan(mKitKatWoker);
				SelectData();
				try 
				{
					// With the 7-second window this makes a cycle of about 15 seconds plus
					// processing time.
					Thread.sleep(8000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		Looper.loop();
	}
	
	
	/**
	 * Handles one advertisement: it returns early when the parser finds no body_temp. It stages
	 * the reading only if the MAC is actively assigned to a patient, then acts on the battery
	 * level.
	 */
	BluetoothAdapter.LeScanCallback mKitKatWoker = new BluetoothAdapter.LeScanCallback()
	{
		
		@Override
		public void onLeScan(BluetoothDevice mBluetoothDevice, int mRssi, byte[] mScanRecords) 
		{
			Log.d(mThread.getName(),""+mBluetoothDevice.getAddress());
			Bundle mBundle=BluetoothScanRecordParser.GetData(mScanRecords);
			if(mBundle==null||mBundle.getString("body_temp")==null)
			{
				return;
			}
			// Added so the charge broadcasts carry the MAC and the device-pool queries below can
			// use it.
			mBundle.putString("mac_id",mBluetoothDevice.getAddress().trim());
			
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("mac_id",mBluetoothDevice.getAddress().trim());
			mContentValues.put("timestamp",NetworkManager.GetTimeStamp().trim());
			mContentValues.put("body_temp",mBundle.getString("body_temp").trim());
			
			String mSQL = "select * from device_pool_management_table where is_active='1' and mac_id='"+mBluetoothDevice.getAddress()+"';";
			Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
			
			if(mCursor!=null&&mCursor.getCount()>0)
			{
				mCursor.moveToFirst();
				
				mContentValues.put("patient_id",mCursor.getString(mCursor.getColumnIndex("patient_id")));
				
				if(mCursor!=null&&mCursor.getCount()>0)
				SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("temp_body_temp_log_table", mContentValues);
				
				mCursor.close();
			}

			// A missing or non-numeric battery_level makes Integer.valueOf throw
			// NumberFormatException, which skips charge handling; the reading above is already
			// staged.
			int battery_completed;
			try
			{
				battery_completed  = Integer.valueOf(mBundle.getString("battery_level"));
			}
			catch(NumberFormatException e)
			{
				return;
			}
			// For example, a level of 50 only broadcasts a charge update, while 80 enters the
			// out-of-charge path if the device is active in device_pool_table.
			if(battery_completed<72)
			{
				Intent mUpdateChargePercentage = new Intent("com.rv.ScreenActivity.DevicePoolScreenActivity.UPDATE_CHARGE_PERCENTAGE");
				mUpdateChargePercentage.putExtras(mBundle);
				mContext.sendBroadcast(mUpdateChargePercentage);
			}
			else
			{
				String mCheckSQL ="select * from device_pool_table where is_active = '1' and mac_id = '"+mBundle.getString("mac_id")+"';";
				Cursor mCheckCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mCheckSQL);
				// Marks the device inactive in both tables and deletes its charge rows; later
				// advertisements then fail the is_active checks, so the alert fires once until the
				// device is reactivated.
				if(mCheckCursor!=null&& mCheckCursor.getCount()>0)
				{
					String mWhere = "mac_id = '"+mBundle.getString("mac_id")+"'";
					ContentValues mContentValues1 = new ContentValues();
					mContentValues1.put("is_active", "0");
					
					
					SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_pool_table", mContentValues1, mWhere);
					SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_pool_management_table", mContentValues1, mWhere);
					
					SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("device_charge_table", mWhere);
					// Takes the newest assignment regardless of is_active, so the alert can name
					// the last patient; with no assignment the MAC is shown instead.
					String mTempSQL="select * from device_pool_management_table where mac_id = '"+mBundle.getString("mac_id")+"' order by id desc;";
					Cursor mAssignmentCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mTempSQL);
					if((mAssignmentCursor!=null)&&(mAssignmentCursor.getCount()>0))
					{	mAssignmentCursor.moveToFirst();
						String mPatientDetailsSQL = "select * from patient_table where patient_id = '"+mAssignmentCursor.getString(mAssignmentCursor.getColumnIndex("patient_id"))+"';";
						Cursor mPatientCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mPatientDetailsSQL);
						if(mPatientCursor!=null&&mPatientCursor.getCount()>0)
						{
							mPatientCursor.moveToFirst();
							SmartDeviceBaseApplication.GetCustomNotificationManager().ShowNotification(R.drawable.ttrak_logo, "Therm O Trak Alert", "Device attached to "+mPatientCursor.getString(mPatientCursor.getColumnIndex("name"))+" is out of charge");
							SmartDeviceBaseApplication.GetTextToSpeechManager().AlertOutOfCharge();
							mPatientCursor.close();
						}
						mAssignmentCursor.close();
					}
					else
					{
						SmartDeviceBaseApplication.GetCustomNotificationManager().ShowNotification(R.drawable.ttrak_logo, "Therm O Trak Alert",mBundle.getString("mac_id")+" out of charge");
						SmartDeviceBaseApplication.GetTextToSpeechManager().AlertOutOfCharge();
					}
					Intent mUpdateChargePercentage = new Intent("com.rv.ScreenActivity.DevicePoolScreenActivity.UPDATE_CHARGE_PERCENTAGE");
					mUpdateChargePercentage.putExtras(mBundle);
					mContext.sendBroadcast(mUpdateChargePercentage);
					mCheckCursor.close();
				}
				
			}			
			
			
		}
	};
	
	/**
	 * Stages readings the same way as mKitKatWoker but does not add mac_id to the bundle and does
	 * no battery handling.
	 */
	BluetoothAdapter.LeScanCallback mLollipopWoker=new BluetoothAdapter.LeScanCallback()
	{

		@Override
		public void onLeScan(BluetoothDevice mBluetoothDevice, int mRssi, byte[] mScanRecords) {
			Log.d(mThread.getName(),""+mBluetoothDevice.getAddress());
			Bundle mBundle=BluetoothScanRecordParser.GetData(mScanRecords);
			if(mBundle==null||mBundle.getString("body_temp")==null)
			{
				return;
			}

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("mac_id",mBluetoothDevice.getAddress().trim());
			mContentValues.put("timestamp",NetworkManager.GetTimeStamp().trim());
			mContentValues.put("body_temp",mBundle.getString("body_temp").trim());

			String mSQL = "select * from device_pool_management_table where is_active='1' and mac_id='"+mBluetoothDevice.getAddress()+"';";
			Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);

			if(mCursor!=null&&mCursor.getCount()>0)
			{
				mCursor.moveToFirst();

				mContentValues.put("patient_id",mCursor.getString(mCursor.getColumnIndex("patient_id")));

				if(mCursor!=null&&mCursor.getCount()>0)
					SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("temp_body_temp_log_table", mContentValues);

			}
		}
		
	};
	
	/**
	 * Runs once per scan cycle: for each active assigned device, it turns the readings staged
	 * during the window into one averaged value and acts on it.
	 */
	public void SelectData()
	{
		ContentValues mContentValues = new ContentValues();
		String mDeviceSQL = "select * from device_pool_management_table where is_active='1' and mac_id is not null;";
		Cursor mDeviceCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mDeviceSQL);
		if((mDeviceCursor!=null)&&(mDeviceCursor.getCount()>0))
		{
			String mPatientID;
			String mTimestamp;
			String mBodyTemperature;
			String mMacID;
			mDeviceCursor.moveToFirst();
			for(int i=0;i<mDeviceCursor.getCount();i++)
			{
				// An aggregate without GROUP BY returns exactly one row even when the device
				// staged nothing, with every column null. Otherwise the bare columns come from one
				// of the matched rows; for example, staged 98.0 and 99.0 give avg 98.5.
				String mTempSQL = "select id,avg(body_temp),patient_id,timestamp,mac_id from temp_body_temp_log_table where mac_id='"+mDeviceCursor.getString(mDeviceCursor.getColumnIndex("mac_id")).trim()+"';";
				Cursor mLogCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mTempSQL);
				if((mLogCursor!=null)&&(mLogCursor.getCount()>0))
				{
					mLogCursor.moveToFirst();
					mPatientID = mLogCursor.getString(mLogCursor.getColumnIndex("patient_id"));
					mBodyTemperature = mLogCursor.getString(mLogCursor.getColumnIndex("avg(body_temp)"));
					mTimestamp  = mLogCursor.getString(mLogCursor.getColumnIndex("timestamp"));
					mMacID = mLogCursor.getString(mLogCursor.getColumnIndex("mac_id"));
					// The cursor must be advanced here because continue skips the moveToNext at
					// the end of the loop.
					if(!UtilityManager.ValidateString(mPatientID))
					{
						mDeviceCursor.moveToNext();
						continue;
					}
					else
					{

						Intent mIntent = new Intent(PatientScreenActivity.UPDATE_GRAPH);
						Bundle mDataBundle = new Bundle();
						mDataBundle.putString("patient_id", mPatientID);
						mDataBundle.putString("body_temp", mBodyTemperature);
						mDataBundle.putString("timestamp",mTimestamp);
						mIntent.putExtras(mDataBundle);
						mContext.sendBroadcast(mIntent);
						Log.d("Update the graph on patient screen","true");
					}
					// A new value is logged only if it differs from the most recent row in
					// body_temp_log_table for this patient, and is not "89.6". An empty log
					// accepts the first value without either check.
					String mCheckSQL = "select * from body_temp_log_table where patient_id = ? order by id desc limit 1;";
					// The patient id is passed as a bound argument here rather than joined into
					// the SQL text.
					Cursor mCheckCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mCheckSQL, mPatientID);
					if((mCheckCursor!=null)&&(mCheckCursor.getCount()>0))
					{
						mCheckCursor.moveToFirst();
						if(!mCheckCursor.getString(mCheckCursor.getColumnIndex("body_temp")).equals(mBodyTemperature))
						{
							mContentValues.clear();
							if(!mBodyTemperature.equals("89.6"))
							{	
								mContentValues.put("mac_id",mMacID);
								mContentValues.put("patient_id", mPatientID);
								mContentValues.put("timestamp", mTimestamp);
								mContentValues.put("body_temp",mBodyTemperature);
								SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("body_temp_log_table", mContentValues);
							}
						}
					}
					else if((mCheckCursor!=null)&&(mCheckCursor.getCount()==0))
					{
						mContentValues.clear();
						mContentValues.put("mac_id",mMacID);
						mContentValues.put("patient_id",mPatientID);
						mContentValues.put("timestamp",mTimestamp);
						mContentValues.put("body_temp",mBodyTemperature);
						SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("body_temp_log_table", mContentValues);
					}		
					if(mCheckCursor!=null) mCheckCursor.close();

					// Limits are checked on every cycle, whether or not the value was logged
					// above.
					String mLimitSQL = "select * from patient_table where patient_id = '"+mPatientID+"' limit 1;";
					Cursor mTempCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mLimitSQL);

					if((mTempCursor!=null)&&(mTempCursor.getCount()>0))
					{
						mTempCursor.moveToFirst();
						// Both limits and the average must hold numeric text for these
						// conversions. For example, limits 97.0 and 99.5 with an average of 100.2
						// count as out of range.
						Double mLowerLimit = Double.valueOf(mTempCursor.getString(mTempCursor.getColumnIndex("temp_lower_limit")));
						Double mUpperLimit = Double.valueOf(mTempCursor.getString(mTempCursor.getColumnIndex("temp_upper_limit")));
						Double mBodyTemp = Double.valueOf(mBodyTemperature);
						String mPatientName = mTempCursor.getString(mTempCursor.getColumnIndex("name"));
						if((UtilityManager.ValidateString(mBodyTemperature))&&(mBodyTemp>mUpperLimit||mBodyTemp<mLowerLimit))
						{
							String mPhoneNumberSQL = "select * from subscriber where patient_id = '"+mPatientID+"';";
							Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mPhoneNumberSQL);
							if((mCursor!=null)&&(mCursor.getCount()>0))
							{
								String mSMS_Message = GetPatientNameById(mPatientID)+" has crossed limits, ATTENTION NEEDED IMMEDIATELY!!";
								mCursor.moveToFirst();

								// Sized to the subscriber count; each number is sent the SMS and
								// also collected for the remote alert.
								String mSubscribedPhoneNumbers[]=new String[mCursor.getCount()];
								for(int j=0;j<mCursor.getCount();j++)
								{
									String mPhoneNumber = mCursor.getString(mCursor.getColumnIndex("subscriber_number"));
									SmartDeviceBaseApplication.GetCustomSMSManager();
									CustomSMSManager.SendSMS(mPhoneNumber, mSMS_Message);
									mSubscribedPhoneNumbers[j]=mPhoneNumber;
									

										mCursor.moveToNext();
									
									
								}

								mCursor.close();
								// The cursor had at least one row, so the array is never empty
								// here.
								if(mSubscribedPhoneNumbers.length>0)
								{

									Bundle mAlertBundle=new Bundle();
									mAlertBundle.putString("request_type", "113");
									mAlertBundle.putString("patient_id", mPatientID);
									
									mAlertBundle.putStringArray("phone_numbers", mSubscribedPhoneNumbers);					
									TriggerRemoteAlertAsynchTask mTriggerRemoteAlertAsynchTask=new TriggerRemoteAlertAsynchTask(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), null);
									mTriggerRemoteAlertAsynchTask.execute(mAlertBundle);
								}
								
							}


						}
						// The speech alert needs the same out-of-range test plus a mute column
						// equal to "1", and it is independent of whether any subscribers exist.
						if((mBodyTemp>mUpperLimit||mBodyTemp<mLowerLimit)&&mTempCursor.getString(mTempCursor.getColumnIndex("mute")).equals("1")&&UtilityManager.ValidateString(mBodyTemperature))
							SmartDeviceBaseApplication.GetTextToSpeechManager().Speak(mTempCursor.getString(mTempCursor.getColumnIndex("patient_id")), mPatientName);
						mTempCursor.close();
					}

					mLogCursor.close();


				}
				mDeviceCursor.moveToNext();
			}
			mDeviceCursor.close();


		}

		// Cleared on every cycle, even when no device is active, so each average covers only the
		// latest scan window.
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("temp_body_temp_log_table", "1=1");
	}
	
	/**
	 * Returns null when patient_table has no row for the id, so the SMS text then starts with
	 * "null".
	 */
	public String GetPatientNameById(String mPatientID)
	{
		String mPatientName = null;
		String mSQL = "select * from patient_table where patient_id = '"+mPatientID+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);

		if(mCursor!=null&&mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			mPatientName = mCursor.getString(mCursor.getColumnIndex("name"));
			mCursor.close();
		}

		return mPatientName;
	}
	
	/**
	 * Builds the archive table name from the current timestamp, with a space becoming two
	 * underscores and colons and dashes becoming underscores, cut to 20 characters. The untouched
	 * copy cut to 19 characters is the upper bound for archived rows.
	 */
	public void NotifyArchival()
	{
		String mTimeStamp = NetworkManager.GetTimeStamp();
		String CopyOfTS = new String(mTimeStamp);
		mTimeStamp = mTimeStamp.replace(" ", "__").replace(':', '_').replace('-', '_');
		ArchiveData(TrimToLength(mTimeStamp, 20), TrimToLength(CopyOfTS, 19));
	}
	
	/**
	 * setLength truncates a longer string and pads a shorter one with '\0' characters; for
	 * example, "abc" with length 5 gives "abc" followed by two '\0' characters.
	 */
	public String TrimToLength(String mString,int mLength)
	{
		StringBuilder mStringBuilder = new StringBuilder(mString);
		mStringBuilder.setLength(mLength);
		return mStringBuilder.toString();
	}

}
