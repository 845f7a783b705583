/*
 * Runs one timed Bluetooth LE scan on its own thread and feeds what it finds into the given list
 * adapter. run() sends the handler a Bundle with "dialog" set to "show", clears the adapter's
 * temporary table, scans for SCAN_PERIOD milliseconds, stops the scan, then sends "dialog" set to
 * "dismiss".
 */
package com.rv.Worker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rv.Adapters.AddDeviceScreenListAdapter;
import com.rv.Managers.RadioManager;

public class AddDeviceScreenWorker implements Runnable
{
	Thread mThread;

	Context mContext;

	RadioManager mRadioManager;

	AddDeviceScreenListAdapter mTempAddDeviceScreenListAdapter;

	Handler mHandler;
	Message mMessage;

	/**
	 * Scan length in milliseconds: 12000 keeps the scan open for 12 seconds.
	 */
	public static final int SCAN_PERIOD = 12000;

	public AddDeviceScreenWorker(Context _mContext, AddDeviceScreenListAdapter _mTempAddDeviceScreenListAdapter, Handler _mHandler)
	{
		mContext = _mContext;
		mTempAddDeviceScreenListAdapter = _mTempAddDeviceScreenListAdapter;
		mHandler = _mHandler;
		mThread = new Thread(this);
		mThread.setName("Add device worker");
	}

	/**
	 * Builds the RadioManager on the first call only, but calls InitializeBluetooth on every call,
	 * so it runs at both the start and the stop of the scan.
	 */
	public RadioManager GetRadioManager()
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

	/**
	 * Starts the one Thread made in the constructor; a Java Thread starts once, so a second call
	 * throws IllegalThreadStateException.
	 */
	public void AddDeviceWorkerStart()
	{
		mThread.start();
	}

	@Override
	public void run()
	{
		android.os.Looper.prepare();
		mMessage = mHandler.obtainMessage();
		Bundle mBundle=new Bundle();
		mBundle.putString("dialog", "show");
		mMessage.setData(mBundle);
		mHandler.sendMessage(mMessage);
		// Cleared before scanning so the table holds only devices seen in this scan.
		mTempAddDeviceScreenListAdapter.ClearTempTable();
		GetRadioManager().GetBTAdapter().startLeScan(mTempAddDeviceScreenListAdapter);
		try
		{
			Thread.sleep(SCAN_PERIOD);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		GetRadioManager().GetBTAdapter().stopLeScan(mTempAddDeviceScreenListAdapter);
		mMessage = mHandler.obtainMessage();
		Bundle mBundle2=new Bundle();
		mBundle2.putString("dialog", "dismiss");
		mMessage.setData(mBundle2);
		mHandler.sendMessage(mMessage);
		// Quitting first lets loop() hand over what is queued and return, so the thread ends after
		// the scan.
		android.os.Looper.myLooper().quitSafely();
		android.os.Looper.loop();
	}
}
