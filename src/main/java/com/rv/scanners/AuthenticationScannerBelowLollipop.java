/*
 * Scans for Bluetooth LE devices on a background thread and posts each sighting to the home screen
 * handler. StartWorker starts the thread, whose run() prepares a Looper, starts a scan with mWoker
 * and blocks in Looper.loop(). StopWorker interrupts the thread, clears IsRunning and stops the
 * scan. Each result becomes a Bundle from ScanRecordParser plus "mac_id" and "name", sent as one
 * Message.
 */
package com.rv.scanners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rv.Managers.RadioManager;
import com.rv.Parser.ScanRecordParser;

public class AuthenticationScannerBelowLollipop implements Runnable
{
	Thread mThread;
	Context mContext;
	Handler mHomeScreenHandler;
	RadioManager mRadioManager;
	boolean IsRunning = false;

	public static final int LATENCY = 100;
	public static final int TIMING_EDGE = 500;

	public static final String mThreadName = "AuthenticationScannerBelowLollipop";

	public AuthenticationScannerBelowLollipop(Context _mContext, Handler _mHandler)
	{
		mContext = _mContext;
		mHomeScreenHandler = _mHandler;
		mThread = new Thread(this);
		mThread.setName(mThreadName);
		mThread.setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run()
	{
		android.os.Looper.prepare();
		// Bluetooth state is checked again only after Looper.loop() returns; Looper.prepare stays
		// outside the loop because a thread may prepare only one Looper.
		while (GetWorkerRadioManager().IsBluetoothON())
		{
            GetWorkerRadioManager().GetBTAdapter().startLeScan(mWoker);

			android.os.Looper.loop();
		}
	}

	/**
	 * Builds the RadioManager on first use and calls InitializeBluetooth on every call, including
	 * each loop check and StopWorker.
	 */
	public RadioManager GetWorkerRadioManager()
	{
		if (mRadioManager == null)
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

	public void StartWorker()
	{
		// IsRunning blocks a second start; StopWorker clears it, and as a Thread starts only once,
		// a start after StopWorker makes a new Thread.
		if (IsRunning == false)
		{
			if (mThread == null || mThread.getState() != Thread.State.NEW)
			{
				mThread = new Thread(this);
				mThread.setName(mThreadName);
				mThread.setPriority(3);
				mThread.start();
			}
			else
			{
				mThread.start();
			}

			IsRunning = true;
		}
	}

	public void StopWorker()
	{
		mThread.interrupt();

		IsRunning = false;
		
		GetWorkerRadioManager().GetBTAdapter().stopLeScan(mWoker);
	}

	public boolean GetWorkerStatus()
	{
		return IsRunning;
	}

	Message mMessage;
	
	BluetoothAdapter.LeScanCallback mWoker = new BluetoothAdapter.LeScanCallback() 
	{		
		@Override
		public void onLeScan(BluetoothDevice mBluetoothDevice, int mRssi,byte[] mScanRecords)
		{
			Log.d(mThreadName, "" + mBluetoothDevice.getAddress());
			Log.d(mThreadName, "" + mBluetoothDevice.getName());
			Log.d(mThreadName, "" + mRssi);
			Log.d(mThreadName, "" + mBluetoothDevice.getType());

			Bundle mBundle = ScanRecordParser.GetData(mScanRecords);
			// Concatenating with "" turns a null address into the text "null"; the name is stored
			// as given and may be null.
			mBundle.putString("mac_id", "" + mBluetoothDevice.getAddress());
			mBundle.putString("name", mBluetoothDevice.getName());
			
			// mMessage is one field shared by all callbacks; each call obtains a fresh Message
			// before filling and sending it.
			mMessage = mHomeScreenHandler.obtainMessage();
			mMessage.setData(mBundle);
			mHomeScreenHandler.sendMessage(mMessage);
		}
	};
}
