/*
 * Scans for Bluetooth LE tags each time a location fix arrives, then builds a JSON array from the
 * fix, the user id and the tag addresses. InitializeGPS and InitializeBluetooth must run before
 * RequestGPSUpdates or the Bluetooth toggles, because they fill mLocationManager and
 * mBluetoothAdapter. A fix starts a scan. Its callback, mSweeper, adds new addresses to
 * mFoundTags. A delayed task on mRadioHandler stops the scan after SCAN_PERIOD_FOR_POSTING_DATA ms
 * and reads that list. Provider callbacks switch location updates on and off.
 * CheckTagBatteryDrained shows a notification for a known tag whose parsed charge is 30% or lower.
 */
package com.rv.Managers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.rv.DTO.BluetoothDeviceDTO;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RadioManager implements LocationListener {
	/**
	 * Length of each LE scan. The stop task is posted 10000 ms (10 s) after the scan starts.
	 */
	public static final int	SCAN_PERIOD_FOR_POSTING_DATA	= 10000; 	// ms
	/**
	 * Provider picked by InitializeGPS. RequestGPSUpdates reads the last known fix from it, but
	 * registers updates with the GPS provider.
	 */
	private String							mIOTAProvider;	// Storing the provider name if available
	private LocationManager			mLocationManager;								// Location Manager
	public BluetoothManager			mBluetoothManager;
	public BluetoothAdapter				mBluetoothAdapter;
	Context									mRadioManagerContext;
	/**
	 * Tags seen in the current scan. It is cleared when each scan starts, filled by mSweeper and
	 * read by GetFoundTags.
	 */
	ArrayList<BluetoothDeviceDTO>	mFoundTags;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * this RadioManager.
	 */
	Handler									mRadioHandler	= new Handler();
	public GpsStatus						mGpsStatus;
	Location									mLocation;

	public RadioManager(Context mContext) {
		this.mRadioManagerContext = mContext;
		mFoundTags = new ArrayList<BluetoothDeviceDTO>();
	}

	public boolean IsHardwareSupportingBLE() {
		boolean mResult = false;
		if (mRadioManagerContext.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			mResult = true;
		return mResult;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void InitializeBluetooth() {
		// Takes the Bluetooth service from the application-wide context rather than
		// mRadioManagerContext, then asks the adapter to switch on. EnableBT, DisableBT and
		// TurnOFFBT use the adapter without a null check, so this must run before them.
		mBluetoothManager = (BluetoothManager) SmartDeviceBaseApplication.GetSmartDeviceBaseContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mBluetoothAdapter.enable();
	}
	public void EnableBT(){
		mBluetoothAdapter.enable();
	}
	public void DisableBT(){
		mBluetoothAdapter.disable();
	}
	public void InitializeGPS() {
		// getBestProvider with a default Criteria and enabledOnly set to false can return a
		// provider that is currently switched off.
		mLocationManager = (LocationManager) mRadioManagerContext.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// finding the best  provider based on the criteria
		mIOTAProvider = mLocationManager.getBestProvider(criteria, false);
	}
	public boolean IsBluetoothON() {
		boolean mResult = false;
		if (mBluetoothAdapter != null)
		{
			// Bluetooth is requested on before its state is read, so this check also turns
			// Bluetooth on. isEnabled can still report false while the switch is under way.
			mBluetoothAdapter.enable();
			mResult = mBluetoothAdapter.isEnabled();
		}
		return mResult;
	}
	public BluetoothAdapter GetBTAdapter()
	{
		return mBluetoothAdapter;
	}
	public boolean TurnOFFBT()
	{
		// Returns the adapter's answer to the disable request, not the state it ends in.
		boolean mResult = mBluetoothAdapter.disable();
		return mResult;
	}
	public boolean IsGPSON() {
		// Checks the GPS provider itself, not the provider stored in mIOTAProvider.
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}


	/**
	 * The parameter shadows the mLocation field, so the delayed task reads this fix. The list is
	 * cleared before the stop task is posted and the scan begins, so each scan collects only its
	 * own tags.
	 */
	@Override
	public void onLocationChanged(final Location mLocation) {
// Collects the various tags found 
		if (IsBluetoothON()) {
			mFoundTags.clear();
			mRadioHandler.postDelayed(new Runnable() {  // code to be executed after the scan period
						@Override
						public void run() {
							// Runs on mRadioHandler's thread, which already has a looper.
							mBluetoothAdapter.stopLeScan(mSweeper);
							double mLat = mLocation.getLatitude();
							double mLong = mLocation.getLongitude();
							Log.d("lat", "" + mLocation.getLatitude());
							Log.d("long", "" + mLocation.getLongitude());

							DatabaseManager				mDatabaseManager	= (DatabaseManager) ResourceManager.GetInstance(
									ResourceManager.DATABASE_RESOURCE, mRadioManagerContext);
							String						mSQL					= "select * from user_table;";
							// The user id comes from the first row of user_table. A null or empty
							// cursor gives "-1" below.
							Cursor						mCursor				= mDatabaseManager.SelectOperation(mSQL);
	/*
	 * Code which forms the JSONARRAY Below
	 */
							if (mLat != 0 && mLong != 0 && mFoundTags.size() > 0) {
										// Built only when both coordinates are non-zero and at
										// least one tag was found. The positions are fixed: 0 is
										// the user id, 1 the latitude, 2 the longitude and 3 the
										// '#'-joined addresses. Each value sits in its own one-key
										// object, and coordinates are stored as strings such as
										// "12.5".
										JSONArray	mJSONArray				= new JSONArray();
										if (mCursor != null && mCursor.getCount() > 0) {
													mCursor.moveToFirst();
													String mUserID = mCursor.getString(mCursor.getColumnIndex("user_id"));
													JSONObject mJSONObjectUserID = new JSONObject();
													mJSONObjectUserID.put("user_id", mUserID);
													mJSONArray.add(0, mJSONObjectUserID);
										} else {
													JSONObject mJSONObjectUserID = new JSONObject();
													mJSONObjectUserID.put("user_id", "-1");
													mJSONArray.add(0, mJSONObjectUserID);
										}

										//set the data value since its correct latitude and longitude
										JSONObject mJSONObjectLat = new JSONObject();
										mJSONObjectLat.put("lat", ""+ mLat);
										mJSONArray.add(1, mJSONObjectLat); // Passing the latitude

										JSONObject mJSONObjectLong = new JSONObject();
										mJSONObjectLong.put("long", ""+ mLong);
										mJSONArray.add(2, mJSONObjectLong); // Passing the longitude

										String			mAllMacIDs		= GetFoundTags();

										JSONObject mJSONObjectMacIDs = new JSONObject();
										mJSONObjectMacIDs.put("mac_id", mAllMacIDs);
										mJSONArray.add(3, mJSONObjectMacIDs);	// list of mac address
							} else {
								RemoveGPSUpdates();		// If location yields (0,0) or no tags were found
							}
						}
					}, SCAN_PERIOD_FOR_POSTING_DATA);

			// Started after the stop task is queued. The task ends the scan with
			// stopLeScan(mSweeper), which needs this same callback instance.
			mBluetoothAdapter.startLeScan(mSweeper);
		}

	}
	/**
	 * An empty list gives the empty string.
	 */
	public String GetFoundTags() {
		String mIDs = "";
		// The tags' addresses with '#' between them; three tags give "A#B#C".
		for (int i = 0; i < mFoundTags.size(); i++) { // '#' between the found tags
			mIDs += mFoundTags.get(i).getmBluetoothDeviceMACID();
			if (i != mFoundTags.size() - 1) {
				mIDs += "#";
			}
		}
		return mIDs;

	}
	/**
	 * Records each device found once, by its address.
	 */
	BluetoothAdapter.LeScanCallback	mSweeper	= new BluetoothAdapter.LeScanCallback() {

															@Override
															public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
																BluetoothDeviceDTO mBluetoothDeviceDTO = new BluetoothDeviceDTO();
																mBluetoothDeviceDTO.setmBluetoothDeviceMACID(device.getAddress());

																// The loop checks every stored address without
																// stopping early. mFound turns true once any address
																// matches, so a device seen again adds nothing.
																boolean					mFound	= false;
																for (int i = 0; i < mFoundTags.size(); i++) {
																	mFound = mFound || device.getAddress().equals(mFoundTags.get(i).getmBluetoothDeviceMACID());
																}
																Log.d("In sweeper", "capturing");
																if (mFound == false) {
																	mFoundTags.add(mBluetoothDeviceDTO);
																}
															}
														};

@Override
	public void onProviderDisabled(String mProvider) {
		// Disabling the provider stops updates. Enabling it again registers them anew and replays
		// the last known fix.
		RemoveGPSUpdates();
	}
	@Override
	public void onProviderEnabled(String mProvider) {
		RequestGPSUpdates();
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d("GPS", "Status changed");
	}
	/**
	 * Needs InitializeGPS first. A cached fix is handled at once, which starts a scan before
	 * updates are registered. Updates are then requested from GPS with a minimum interval of
	 * 30*60*1000 = 1,800,000 ms (30 min) and a minimum distance of 1 metre.
	 */
	public void RequestGPSUpdates() {
		// Initialize the location fields
		mLocation = mLocationManager.getLastKnownLocation(mIOTAProvider); // getting the last know location
		if (mLocation != null) {
			onLocationChanged(mLocation);
		}


		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 30*60*1000, 1, this);
		Log.d("Request updates", "before posting");

	}

	public void RemoveGPSUpdates() {
		mLocationManager.removeUpdates(this);
		Log.d("Remove updates", "after posting");
	}

	/**
	 * 
	 * To check if the tag device battery is drained
	 */
	public void CheckTagBatteryDrained(String mUniqueAddress,	byte[] mDeviceRecords) {
		// The tag must already be listed in device_table. An unknown address produces no
		// notification.
		DatabaseManager	mDatabaseManager	= (DatabaseManager) ResourceManager.GetInstance(
				ResourceManager.DATABASE_RESOURCE, mRadioManagerContext);
		// Quotes are doubled so the address stays a single SQL string literal
		String					mSQL					= "select * from device_table where mac_id='"	+ String.valueOf(mUniqueAddress).replace("'", "''") + "';";
		Cursor						mCursor				= mDatabaseManager.SelectOperation(mSQL);
		if (mCursor.getCount() > 0) {
			int mBatteryPercent = ParseScannedRecords(mDeviceRecords);
			mCursor.moveToFirst();
			String				mDeviceName			= mCursor.getString(mCursor.getColumnIndex("device_name"));
			// At or below 30 percent a notification is shown. For example, 25 gives "25% charge
			// left with " followed by the stored device name.
			if (mBatteryPercent <= 30) {
				
				CustomNotificationManager mIOTANotificationManager = new CustomNotificationManager(mRadioManagerContext);
				mIOTANotificationManager.ShowNotification(
						R.drawable.rv_smart_monitor_logo,
						"IOT-A Tag on Low Battery",
						(mBatteryPercent + "% charge left with " + mDeviceName));
			}

		}
	}
	public int ParseScannedRecords(byte[] ScannedRecords) {
		int mBatteryPercent = 0;	// write logic to populate the data from the given scanned records 
		return mBatteryPercent;
	}
}
