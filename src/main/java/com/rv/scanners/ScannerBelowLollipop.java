/*
 * Runs a Bluetooth LE scan on a background thread and forwards each device found to the home
 * screen handler. StartWorker starts the thread, which prepares a Looper, starts the scan with
 * mWoker and then blocks in Looper.loop(). StopWorker interrupts the thread, clears IsRunning and
 * stops the scan. Each result is turned into a Bundle by ScanRecordParser with "mac_id" and "name"
 * added, and sent as one Message.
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

public class ScannerBelowLollipop implements Runnable
{
    Thread mThread;
    Context mContext;
    Handler mHomeScreenHandler;
    RadioManager mRadioManager;
    boolean IsRunning = false;

    public static final int LATENCY = 100;
    public static final int TIMING_EDGE = 500;

    public static final String mThreadName = "ScannerBelowLollipop";

    public ScannerBelowLollipop(Context _mContext, Handler _mHandler)
    {
        mContext = _mContext;
        mHomeScreenHandler = _mHandler;
        mThread = new Thread(this);
        mThread.setName(mThreadName);
        // MIN_PRIORITY is 1; this first thread runs at that priority, while threads made later by
        // StartWorker run at 3.
        mThread.setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run()
    {
        android.os.Looper.prepare();
        // The condition is checked again only when Looper.loop() returns; Looper.prepare sits
        // before the loop because a thread may prepare only one Looper.
        while (GetWorkerRadioManager().IsBluetoothON())
        {
            GetWorkerRadioManager().GetBTAdapter().startLeScan(mWoker);
            android.os.Looper.loop();
        }
    }

    /**
     * Lazily creates the RadioManager but calls InitializeBluetooth on every call, including each
     * while check in run() and StopWorker.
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
        if (IsRunning == false)
        {
            // A Thread can start only once, so one already started, as after StopWorker, is
            // replaced by a new one.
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
        // StopWorker is not guarded by IsRunning; mThread is set in the constructor, so a call
        // before any start interrupts a thread that has not begun.
        mThread.interrupt();

        IsRunning = false;

        GetWorkerRadioManager().GetBTAdapter().stopLeScan(mWoker);
    }

    public boolean GetWorkerStatus()
    {
        return IsRunning;
    }

    Message mMessage;
    BluetoothAdapter.LeScanCallback mWoker = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice mBluetoothDevice, int mRssi,byte[] mScanRecords)
        {
            Log.d(mThreadName, "" + mBluetoothDevice.getAddress());
            Log.d(mThreadName, "" + mBluetoothDevice.getName());
            Log.d(mThreadName, "" + mRssi);
            Log.d(mThreadName, "" + mBluetoothDevice.getType());

            Bundle mBundle = ScanRecordParser.GetData(mScanRecords);
            // A null address becomes the text "null" through concatenation with ""; a null name is
            // stored as is.
            mBundle.putString("mac_id", "" + mBluetoothDevice.getAddress());
            mBundle.putString("name", mBluetoothDevice.getName());

            // Every callback writes the same mMessage field, but each obtains a fresh Message
            // before filling it.
            mMessage = mHomeScreenHandler.obtainMessage();
            mMessage.setData(mBundle);

            mHomeScreenHandler.sendMessage(mMessage);
        }
    };
}
