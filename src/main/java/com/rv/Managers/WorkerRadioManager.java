/*
 * Pairs location updates with timed Bluetooth LE sweeps for nearby tags. InitializeBluetooth and
 * InitializeGPS must run first, because the other methods use the adapter and location manager
 * they set. RequestGPSUpdates feeds the last known fix, then periodic GPS fixes, into
 * onLocationChanged. That method clears mFoundTags and starts an LE scan whose callback records
 * each new MAC address. After SCAN_PERIOD_FOR_POSTING_DATA it stops the scan and puts the user id,
 * coordinates and joined addresses into a JSON array. A fix with a zero coordinate, or a sweep
 * that finds no tags, removes location updates instead; provider enable and disable events restart
 * or stop them.
 */
package com.rv.Managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.database.Cursor;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.rv.DTO.BluetoothDeviceDTO;
import com.rv.thermometer.R;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class WorkerRadioManager implements LocationListener {

	/**
	 * Milliseconds each LE sweep runs before the delayed task stops it and reads the collected
	 * tags.
	 */
	public static final int SCAN_PERIOD_FOR_POSTING_DATA = 10000;
	Location mLocation;
	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothManager mBluetoothManager;
	private LocationManager mLocationManager;
	private String mIOTAProvider;
	public GpsStatus mGpsStatus;
	/**
	 * Created during construction, so it posts to the Looper of the thread that builds this
	 * object, and that thread must have one.
	 */
	Handler mRadioHandler = new Handler();
	Context mRadioManagerContext;
	/**
	 * Shared between the scan callback, which appends to it, and the delayed task, which reads it;
	 * emptied at the start of every location update.
	 */
	ArrayList<BluetoothDeviceDTO> mFoundTags;

	public WorkerRadioManager(Context mContext) {
		mRadioManagerContext = mContext;
		mFoundTags = new ArrayList<BluetoothDeviceDTO>();
	}

	public void InitializeBluetooth() {
		mBluetoothManager = (BluetoothManager) mRadioManagerContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
	}

	public void InitializeGPS() {
		mLocationManager = (LocationManager) mRadioManagerContext
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria mCriteria = new Criteria();
		// With an empty Criteria and enabledOnly false, the chosen provider may be a disabled one;
		// it is used only for the last-known-location lookup.
		mIOTAProvider = mLocationManager.getBestProvider(mCriteria, false);
	}

	public boolean IsBluetoothON() {
		return mBluetoothAdapter.isEnabled();
	}

	public BluetoothAdapter GetBTAdapter() {
		return mBluetoothAdapter;
	}

	public boolean TurnOFFBT() {
		return mBluetoothAdapter.disable();
	}

	public boolean IsGPSON() {
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}

	/**
	 * Looks the tag up in device_table by address and shows a low-battery notification with the
	 * stored device_name when the parsed percentage is 20 or below; an address with no row
	 * produces nothing.
	 */
	public void CheckTagBatteryDrained(String mUniqueAddress,
			byte[] mDeviceRecords) {
		DatabaseManager mDatabaseManager = (DatabaseManager) ResourceManager
				.GetInstance(ResourceManager.DATABASE_RESOURCE,
						mRadioManagerContext);
		String mSQL = "select * from device_table " + "where mac_id='"
				+ mUniqueAddress + "';";
		Cursor mCursor = mDatabaseManager.SelectOperation(mSQL);
		if (mCursor.getCount() > 0) {
			int mBatteryPercent = ParseScannedRecords(mDeviceRecords);
			mCursor.moveToFirst();
			String mDeviceName = mCursor.getString(mCursor
					.getColumnIndex("device_name"));
			if (mBatteryPercent <= 20) {
				CustomNotificationManager mIOTANotificationManager = new CustomNotificationManager(
						mRadioManagerContext);
				mIOTANotificationManager
						.ShowNotification(
								R.drawable.rv_smart_monitor_logo,
								"IOT-A Tag on Low Battery",
								mBatteryPercent + "% charge left with "
										+ mDeviceName);
			}
		}

	}

	/**
	 * Only acts while Bluetooth is enabled. The delayed task is queued just before the scan
	 * starts, so it fires SCAN_PERIOD_FOR_POSTING_DATA later and stops that same scan through the
	 * same mSweeper instance. The parameter is final because the task reads it when it runs.
	 */
	@Override
	public void onLocationChanged(final Location mLocation) {
		if (IsBluetoothON()) {
			mFoundTags.clear();
			mRadioHandler.postDelayed(new Runnable() {
				public void run() {
					mBluetoothAdapter.stopLeScan(mSweeper);
					double mLat = mLocation.getLatitude();
					double mLong = mLocation.getLongitude();
					Log.d("lat", "" + mLocation.getLatitude());
					Log.d("long", "" + mLocation.getLongitude());
					DatabaseManager mDatabaseManager = (DatabaseManager) ResourceManager
							.GetInstance(ResourceManager.DATABASE_RESOURCE,
									mRadioManagerContext);
					String mSQL = "select * from user_table;";
					Cursor mCursor = mDatabaseManager.SelectOperation(mSQL);
					// Both coordinates must be nonzero and at least one tag must have been seen;
					// otherwise updates are removed, and no further fixes arrive until
					// RequestGPSUpdates or onProviderEnabled runs again.
					if (mLat != 0.0 && mLong != 0.0
							&& mFoundTags.size() > 0) {
						JSONObject mJSONObjectUserID, mJSONObjectLat, mJSONObjectLong;
						JSONArray mJSONArray = new JSONArray();
						// Index 0 holds the first user_table row's user_id, or "-1" when the
						// cursor is null or empty.
						if (mCursor != null && mCursor.getCount() > 0) {
							mCursor.moveToFirst();
							String mUserID = mCursor.getString(mCursor
									.getColumnIndex("user_id"));
							mJSONObjectUserID = new JSONObject();
							mJSONObjectUserID.put("user_id", mUserID);
							mJSONArray.add(0, mJSONObjectUserID);
						} else {
							mJSONObjectUserID = new JSONObject();
							mJSONObjectUserID.put("user_id", "-1");
							mJSONArray.add(0, mJSONObjectUserID);
						}
						// Indices 1, 2 and 3 are added in order, each equal to the array's current
						// size; coordinates are stored as strings.
						mJSONObjectLat = new JSONObject();
						mJSONObjectLat.put("lat", mLat + "");
						mJSONArray.add(1, mJSONObjectLat);
						mJSONObjectLong = new JSONObject();
						mJSONObjectLong.put("long", mLong + "");
						mJSONArray.add(2, mJSONObjectLong);
						String mAllMacIDs = GetFoundTags();
						JSONObject mJSONObjectMacIDs = new JSONObject();
						mJSONObjectMacIDs.put("mac_id", mAllMacIDs);
						mJSONArray.add(3, mJSONObjectMacIDs);
					} else {
						RemoveGPSUpdates();
					}
				}
			}, SCAN_PERIOD_FOR_POSTING_DATA);
			mBluetoothAdapter.startLeScan(mSweeper);
		}

	}

	BluetoothAdapter.LeScanCallback mSweeper = new BLeScanCallback();

	/**
	 * Adds each scanned address to mFoundTags once per sweep; the loop compares it against every
	 * stored address, so repeated advertisements from one tag do not duplicate it.
	 */
	class BLeScanCallback implements BluetoothAdapter.LeScanCallback {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			BluetoothDeviceDTO mBluetoothDeviceDTO = new BluetoothDeviceDTO();
			mBluetoothDeviceDTO.setmBluetoothDeviceMACID(device.getAddress());
			boolean mFound = false;
			for (int i = 0; i < mFoundTags.size(); i++) {
				mFound = mFound || device.getAddress().equals(mFoundTags.get(i).getmBluetoothDeviceMACID());
			}
			Log.d("In sweeper", "capturing");
			if (!mFound) {
				mFoundTags.add(mBluetoothDeviceDTO);
			}

		}
	}

	/**
	 * Joins addresses with '#' and no trailing separator: tags A, B, C give "A#B#C", one tag gives
	 * only its address, and none gives an empty string.
	 */
	public String GetFoundTags() {
		String mIDs = "";
		for (int i = 0; i < mFoundTags.size(); i++) {
			mIDs = mIDs + mFoundTags.get(i).getmBluetoothDeviceMACID();
			if (!(i == mFoundTags.size() - 1)) {
				mIDs = mIDs + "#";
			}
		}
		return mIDs;
	}

	public int ParseScannedRecords(byte[] ScannedRecords) {
		return 0;
	}

	/**
	 * Disabling any provider removes every update for this listener, and enabling any provider
	 * requests GPS updates again and replays the last known fix.
	 */
	@Override
	public void onProviderDisabled(String mProvider) {
		RemoveGPSUpdates();
	}

	@Override
	public void onProviderEnabled(String mProvider) {
		RequestGPSUpdates();
	}

	@Override
	public void onStatusChanged(String mProvider, int mStatus, Bundle mExtras) {
		Log.d("GPS", "Status changed");
	}

	/**
	 * Replays the last known fix from mIOTAProvider at once if one exists, then subscribes to GPS
	 * with a minimum interval of 1,800,000 ms (30 minutes) and a minimum distance of 1 m.
	 */
	public void RequestGPSUpdates() {
		mLocation = mLocationManager.getLastKnownLocation(mIOTAProvider);
		if (mLocation != null) {
			onLocationChanged(mLocation);
		}
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1800000L, 1, this);
		Log.d("Request updates", "before posting");

	}

	public void RemoveGPSUpdates() {
		mLocationManager.removeUpdates(this);
		Log.d("Remove updates", "after posting");
	}
}
