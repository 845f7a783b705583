// Stand-in for the BLE thermometer patch, which can't be had here: it advertises its reading,
// battery byte, calibration and passcode in the 31-byte record the app's parsers read, to the
// scan callbacks the app registered on the Bluetooth adapter or its LE scanner.
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

public class ThermometerPatch {

	/** Calibration count in the bucket that gives no offset. */
	static final int CALIBRATION = 1475;
	static final int RSSI = -60;

	final String mMacID;
	final String mPasscode;
	int mCount;
	int mBattery = 50;

	/** A patch with a MAC address and a passcode of 6 ASCII characters. */
	public ThermometerPatch(String _mMacID, String _mPasscode) {
		mMacID = _mMacID;
		mPasscode = _mPasscode;
		setFahrenheit(98.6);
	}

	/** Sets the reading in °F: F = 89.6 + 0.18 k is sent as the count 985 + 10 k. */
	public ThermometerPatch setFahrenheit(double mFahrenheit) {
		mCount = 985 + 10 * (int) Math.round((mFahrenheit - 89.6) / 0.18);
		return this;
	}

	/** Sets the battery byte: below 72 is charged, 72 or more is out of charge. */
	public ThermometerPatch setBattery(int _mBattery) {
		mBattery = _mBattery;
		return this;
	}

	public void advertise(BluetoothAdapter.LeScanCallback mCallback) {
		mCallback.onLeScan(device(), RSSI, record());
	}

	public void advertise(ScanCallback mCallback) {
		// The timestamp comes from System.nanoTime, not SystemClock.elapsedRealtimeNanos as
		// Android's own scan results use.
		mCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
				new ScanResult(device(), ScanRecord.parseFromBytes(record()), RSSI, System.nanoTime()));
	}

	BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMacID);
	}

	/** Flags, then one manufacturer-data structure holding count, passcode, battery, calibration. */
	byte[] record() {
		byte[] mRecord = new byte[31];
		mRecord[0] = 0x02;
		mRecord[1] = 0x01;
		mRecord[2] = 0x06;
		mRecord[3] = 0x11;
		mRecord[4] = (byte) 0xFF;
		mRecord[5] = 0x52;
		mRecord[6] = 0x56;
		mRecord[7] = (byte) (mCount >> 8);
		mRecord[8] = (byte) mCount;
		for (int i = 0; i < 6; i++) {
			mRecord[11 + i] = (byte) mPasscode.charAt(i);
		}
		mRecord[18] = (byte) mBattery;
		mRecord[19] = (byte) (CALIBRATION >> 8);
		mRecord[20] = (byte) CALIBRATION;
		return mRecord;
	}
}
