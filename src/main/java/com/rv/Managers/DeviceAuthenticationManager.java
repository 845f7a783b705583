/*
 * Checks a user-entered passcode against passcodes that nearby Bluetooth LE devices advertise
 * during a fixed ten-second scan, and reports progress and result to a caller's Handler. The
 * constructor starts Bluetooth through RadioManager and builds one scan callback for the platform:
 * the adapter callback below 5.0, the scanner callback otherwise. Each advertisement whose parsed
 * passcode equals the user's marks that MAC active in the device pool table and sets a shared
 * match flag. StartAuthentication runs the scan on its own thread and sends show, dismiss, then
 * success or failure messages.
 */
package com.rv.Managers;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rv.DTO.FoundDeviceDTO;
import com.rv.DTO.PatientDTO;
import com.rv.Parser.BluetoothScanRecordParser;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

public class DeviceAuthenticationManager {
	
	/**
	 * In milliseconds; the scan waits ten times this value, 10,000 ms.
	 */
	public static final int AUTHENTICATION_TIMEOUT = 1000;
	
	private ScanCallback mLollipopWorker = null;
	private  BluetoothAdapter.LeScanCallback mKitkatWoker = null;
	/**
	 * Reset at the start of each run, set by any matching advertisement, and read only after
	 * scanning stops.
	 */
	boolean mPasscodeMatched = false;
	
	/**
	 * Overwritten by every advertisement, so it holds the last parsed record, or null when parsing
	 * gave nothing.
	 */
	public Bundle mBundle = null;
	String mUserPasscode = null;
	ProgressDialog mProgressDialog = null;
	Context mContext = null;
	Handler mHandler = null;
	Message mMessage = null;
	FoundDeviceDTO mSelectedDeviceDTO;
	PatientDTO mTempPatientDTO = null;

	RadioManager mRadioManager = null;
	BluetoothLeScanner mBluetoothLeScanner = null;

	public DeviceAuthenticationManager(FoundDeviceDTO _mDeviceDTO,
			String _mPasscode, Context _mContext, Handler _mHandler) {
		mSelectedDeviceDTO = _mDeviceDTO;
		mUserPasscode = _mPasscode;
		mContext = _mContext;
		mHandler = _mHandler;

		mRadioManager = new RadioManager(mContext);
		mRadioManager.InitializeBluetooth();

		InitScanners();
	}

	public void InitScanners() 
	{
		// Only the callback for the running version is created and the other stays null;
		// StartAuthentication repeats the same version test to pick it.
		if (BuildManager.GetBaseVersion() < 5.0) {
			mKitkatWoker = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(final BluetoothDevice mBluetoothDevice, int mRssi,
						byte[] mScanRecords) {

						mBundle = BluetoothScanRecordParser
								.GetPasscodeFromRawData(mScanRecords);
						
						// A null bundle from the parser skips this advertisement.
						if (mBundle != null) 
						{
							String mMacID = mBluetoothDevice.getAddress();

							String mDevicePasscode = mBundle.get("passcode")
									.toString();

							if (mDevicePasscode.equals(mUserPasscode)) 
							{
								// Looks for an already active row so repeated advertisements from
								// one device add at most one row.
								String mSQL = "select * from device_pool_table where is_active = '1' and mac_id = '"
										+ mMacID + "';";

								Cursor mCursor = SmartDeviceBaseApplication
										.GetDatabaseManager()
										.SelectOperation(mSQL);

								// Inserts when the cursor is null or empty; later matches from a
								// device already active only set the flag.
								if (!(mCursor != null && mCursor.getCount() > 0)) 
								{
									ContentValues mContentValues = new ContentValues();
									mContentValues.put("mac_id", mMacID);
									mContentValues.put("is_active", "1");
									mContentValues.put("timestamp",
											NetworkManager.GetTimeStamp());
									SmartDeviceBaseApplication
											.GetDatabaseManager()
											.InsertOperation(
													"device_pool_table",
													mContentValues);

								}
								// Set even when the row already existed, so a device registered
								// earlier still authenticates.
								mPasscodeMatched = true;
							} 
						}

				}
			};
		} 
		else
		{
			mLollipopWorker = new ScanCallback() {
				@Override
				public void onScanFailed(int errorCode) 
				{

				}

				@Override
				public void onScanResult(int callbackType, ScanResult result)
				{
							
					// Same handling as the older callback, applied to the raw bytes of the scan
					// record.
					mBundle = BluetoothScanRecordParser
								.GetPasscodeFromRawData(result.getScanRecord()
										.getBytes());	
										
						if (mBundle != null) 
						{

							String mMacID = result.getDevice().getAddress();

							String mDevicePasscode = mBundle.get("passcode")
									.toString();
							
							if (mDevicePasscode.equals(mUserPasscode)) 
							{

								String mSQL = "select * from device_pool_table where is_active = '1' and mac_id = '"
										+ mMacID + "';";

								Cursor mCursor = SmartDeviceBaseApplication
										.GetDatabaseManager()
										.SelectOperation(mSQL);

								if (!(mCursor != null && mCursor.getCount() > 0)) 
								{
									ContentValues mContentValues = new ContentValues();
									mContentValues.put("mac_id", mMacID);
									mContentValues.put("is_active", "1");
									mContentValues.put("timestamp",
											NetworkManager.GetTimeStamp());
									SmartDeviceBaseApplication
											.GetDatabaseManager()
											.InsertOperation(
													"device_pool_table",
													mContentValues);

								}
								mPasscodeMatched = true;
							}
						}
					}
				};
			}

	}

	/**
	 * Each prompt sends a new Message whose data bundle carries one key, dialog, with show,
	 * dismiss, success or failure; the Handler's thread decides what to display.
	 */
	public void ShowSpinner() 
	{
		mMessage = mHandler.obtainMessage();
		// This local bundle shadows the public field, so sending a prompt leaves the last parsed
		// record unchanged.
		Bundle mBundle = new Bundle();
		mBundle.putString("dialog", "show");
		mMessage.setData(mBundle);
		mHandler.sendMessage(mMessage);
	}

	public void DismissSpinner() 
	{
		mMessage = mHandler.obtainMessage();
		Bundle mBundle = new Bundle();
		mBundle.putString("dialog", "dismiss");
		mMessage.setData(mBundle);
		mHandler.sendMessage(mMessage);
	}
	
	public void SuccessPrompt() 
	{
		mMessage = mHandler.obtainMessage();
		Bundle mBundle = new Bundle();
		mBundle.putString("dialog", "success");
		mMessage.setData(mBundle);
		mHandler.sendMessage(mMessage);
	}
	
	public void FailurePrompt() 
	{
		mMessage = mHandler.obtainMessage();
		Bundle mBundle = new Bundle();
		mBundle.putString("dialog", "failure");
		mMessage.setData(mBundle);
		mHandler.sendMessage(mMessage);
	}

	public void StartAuthentication() 
	{
		// The run happens off the caller's thread so the ten-second wait does not block it;
		// results reach the caller only through the Handler.
		Thread mThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// clear the flag
			
				mPasscodeMatched = false;

				Looper.prepare();
				
				ShowSpinner();

				// start scanning
				if (BuildManager.GetBaseVersion() < 5.0) 
				{
					mRadioManager.GetBTAdapter().startLeScan(mKitkatWoker);
				} 
				else 
				{
					// Bluetooth must be on here, since the adapter gives no scanner otherwise.
					mBluetoothLeScanner = mRadioManager.GetBTAdapter()
							.getBluetoothLeScanner();
					mBluetoothLeScanner.startScan(mLollipopWorker);
				}

				try 
				{
					// Matches that arrive during this window set the flag; an interrupt only
					// shortens the wait.
					Thread.sleep(AUTHENTICATION_TIMEOUT*10);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}

				// stop scanning
				if (BuildManager.GetBaseVersion() < 5.0) 
				{
					mRadioManager.GetBTAdapter().stopLeScan(mKitkatWoker);
				} 
				else 
				{
					mBluetoothLeScanner = mRadioManager.GetBTAdapter()
							.getBluetoothLeScanner();
					mBluetoothLeScanner.stopScan(mLollipopWorker);
				}
				
				// Sent before the result; messages from one thread to one Handler arrive in send
				// order, so the spinner closes first.
				DismissSpinner();
				
				if(mPasscodeMatched)
				{
					SuccessPrompt();
				}
				else
				{
					FailurePrompt();
				}
				
				// Quitting first lets loop() hand over what is queued and return, so the thread ends.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		});

		mThread.start();
	}
}
