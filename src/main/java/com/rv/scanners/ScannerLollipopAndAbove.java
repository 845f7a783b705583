/*
 * Scans for Bluetooth LE devices on a background thread and sends each sighting to the home screen
 * handler. StartWorker starts the thread; run() prepares a Looper, starts a scan with the
 * LeScanCallback mWoker and blocks in Looper.loop(). StopWorker interrupts the thread, clears
 * IsRunning and stops the scan with that same mWoker. The ScanCallback mWorker and mWoker each
 * build a Bundle from ScanRecordParser.GetData, add "mac_id" and "name", and send it as one
 * Message.
 */
package com.rv.scanners;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rv.Managers.RadioManager;
import com.rv.Parser.ScanRecordParser;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScannerLollipopAndAbove implements Runnable
{
    Thread mThread;
    Context mContext;
    Handler mHomeScreenHandler;
    RadioManager mRadioManager;
    boolean IsRunning = false;

    public static final int LATENCY = 100;
    public static final int TIMING_EDGE = 500;

    public static final String mThreadName = "ScannerLollipopAndAbove";

    public ScannerLollipopAndAbove(Context _mContext, Handler _mHandler)
    {
        mContext = _mContext;
        mHomeScreenHandler = _mHandler;
        mThread = new Thread(this);
        mThread.setName(mThreadName);
        // MIN_PRIORITY is 1; this thread runs at it if the first StartWorker starts it, while
        // threads StartWorker makes later run at priority 3.
        mThread.setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run()
    {
        android.os.Looper.prepare();
        // Looper.loop() blocks until the looper quits, so Bluetooth state is checked again only
        // then; Looper.prepare is outside the loop because a thread may prepare only one Looper.
        while (GetWorkerRadioManager().IsBluetoothON())
        {
            GetWorkerRadioManager().GetBTAdapter().startLeScan(mWoker);
            android.os.Looper.loop();
        }
    }

    public void StartWorker()
    {
        if (IsRunning == false)
        {
            // A Thread starts once only, so one that has left the NEW state, as after StopWorker,
            // is replaced by a new one; IsRunning blocks a second start.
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

    /**
     * Creates the RadioManager on first use but runs InitializeBluetooth on every call, so each
     * loop check and StopWorker initialize again.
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

    public void StopWorker()
    {
        mThread.interrupt();

        IsRunning = false;

        // Stops the scan through mWoker, the same callback run() passed to startLeScan.
        GetWorkerRadioManager().GetBTAdapter().stopLeScan(mWoker);
    }

    public boolean GetWorkerStatus()
    {
        return IsRunning;
    }

    Message mMessage;
    /**
     * Makes the same Bundle as mWoker but from a ScanResult: raw record bytes from
     * getScanRecord().getBytes(), signal strength from getRssi().
     */
    ScanCallback mWorker = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            Log.d(mThreadName, "" + result.getDevice().getAddress());
            Log.d(mThreadName, "" + result.getDevice().getName());
            Log.d(mThreadName, "" + result.getRssi());
            Log.d(mThreadName, "" + result.getDevice().getType());

            Bundle mBundle = ScanRecordParser.GetData(result.getScanRecord().getBytes());
            mBundle.putString("mac_id", "" + result.getDevice().getAddress());
            mBundle.putString("name", result.getDevice().getName());

            mMessage = mHomeScreenHandler.obtainMessage();
            mMessage.setData(mBundle);
            mHomeScreenHandler.sendMessage(mMessage);

        }


        // Scan failures are dropped; errorCode is not logged or forwarded.
        @Override
        public void onScanFailed(int errorCode)
        {

        }
    };
    
    BluetoothAdapter.LeScanCallback mWoker = new BluetoothAdapter.LeScanCallback() {		
        @Override
        public void onLeScan(BluetoothDevice mBluetoothDevice, int mRssi,byte[] mScanRecords)
        {
            Log.d(mThreadName, "" + mBluetoothDevice.getAddress());
            Log.d(mThreadName, "" + mBluetoothDevice.getName());
            Log.d(mThreadName, "" + mRssi);
            Log.d(mThreadName, "" + mBluetoothDevice.getType());

            Bundle mBundle = ScanRecordParser.GetData(mScanRecords);
            // Concatenation with "" turns a null address into the text "null"; the name may be
            // stored as null.
            mBundle.putString("mac_id", "" + mBluetoothDevice.getAddress());
            mBundle.putString("name", mBluetoothDevice.getName());

            mMessage = mHomeScreenHandler.obtainMessage();
            mMessage.setData(mBundle);
            mHomeScreenHandler.sendMessage(mMessage);
        }
    };
}
