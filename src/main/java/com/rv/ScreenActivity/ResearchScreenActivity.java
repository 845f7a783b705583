/*
 * Runs a Bluetooth Low Energy experiment against one fixed device address, driven by buttons on
 * the research layout. onCreate builds the RadioManager, resolves the remote device and registers
 * a receiver that logs bond-state changes. BTConnect opens a GATT connection whose callback starts
 * service discovery once connected, then caches the service and characteristic found under the two
 * UUID constants. ReadCharacteristics and WriteCharacteristics act on that cached characteristic
 * only when it and the GATT handle both exist. BTAuthenticate tears the connection down, and
 * onDestroy unregisters the receiver and closes any handle still held.
 */
package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.rv.Managers.RadioManager;
import com.rv.thermometer.R;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class ResearchScreenActivity extends ActionBarActivity {

	String mMacID = null;
	BluetoothGatt mBluetoothGatt  = null;
	BluetoothDevice mBluetoothDevice = null;
	/**
	 * Both constants are parsed into the UUID fields below when the activity is constructed, so a
	 * malformed string would fail with IllegalArgumentException before onCreate runs.
	 */
	public static final String mPrimaryUUID = "01234567-8901-2345-6789-012345678911";
	public static final String mSecondaryUUID = "01234567-8901-2345-6789-012345678922";
	RadioManager mRadioManager;
	UUID primary_uuid = UUID.fromString(mPrimaryUUID);
	UUID secondary_uuid = UUID.fromString(mSecondaryUUID);
	/**
	 * These two stay null until onServicesDiscovered finds the primary service, which is why the
	 * read and write handlers check the characteristic before using it.
	 */
	BluetoothGattService mGattAuthenticationService = null;
	BluetoothGattCharacteristic mGattAuthenticationCharacteristic = null;
	/**
	 * Holds the characteristics of whichever service the stack lists first after discovery, not
	 * necessarily the primary service.
	 */
	List<BluetoothGattCharacteristic> mchar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_research_screen);
		mMacID = "11:11:11:11:11:11";
		mRadioManager = new RadioManager(getApplicationContext());
		mRadioManager.InitializeBluetooth();
		// getRemoteDevice throws IllegalArgumentException for a malformed address, so this line
		// fails if the literal in mMacID is changed to an invalid format.
		mBluetoothDevice = mRadioManager.GetBTAdapter().getRemoteDevice(mMacID);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// unregisterReceiver throws for a receiver that was never registered.
		registerReceiver(mBroadcastReceiverBond, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
	}

	public BroadcastReceiver mBroadcastReceiverBond = new BroadcastReceiver() {
		@Override 
		public void onReceive(Context mContext, Intent mIntent) {	
			Log.d("Bond", "true");
		}
	};

	/**
	 * Discovery can be re-run by hand only after connect has produced a handle; before that the
	 * button does nothing.
	 */
	public void BTDiscover(View mView){
		if (mBluetoothGatt != null){
			mBluetoothGatt.discoverServices();
		}		
	}

	public void connect(){

		// With autoConnect set to true the platform waits for the device to come into range rather
		// than failing fast, so the handle is stored at once while the connection may complete
		// much later through the callback.
		mBluetoothGatt = mBluetoothDevice.connectGatt(getApplicationContext(), true, new BluetoothGattCallback() {

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				super.onServicesDiscovered(gatt, status);              

				// getService returns null when discovery failed or the device lacks the primary
				// service; the characteristic then stays unset.
				mGattAuthenticationService = gatt.getService(primary_uuid);
				if(mGattAuthenticationService != null){
					mGattAuthenticationCharacteristic = mGattAuthenticationService.getCharacteristic(secondary_uuid);
				}

				List<BluetoothGattService> mservices = gatt.getServices();
				if(!mservices.isEmpty()){
					mchar = mservices.get(0).getCharacteristics();
				}
				
				Log.d("services discovered", "true");

			}

			@Override
			public void onDescriptorRead(BluetoothGatt gatt,
					BluetoothGattDescriptor descriptor, int status) {
				super.onDescriptorRead(gatt, descriptor, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt,
					BluetoothGattDescriptor descriptor, int status) {
				super.onDescriptorWrite(gatt, descriptor, status);
			}

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt,int status, int newState) {
				super.onConnectionStateChange(gatt, status, newState);

				// Covers a state callback that arrives before connectGatt has returned and
				// assigned the field.
				if(mBluetoothGatt==null){
					mBluetoothGatt = gatt;
				}

				// Discovery is started automatically on connect, so the authentication
				// characteristic gets cached without pressing the discover button.
				if(newState == BluetoothProfile.STATE_CONNECTED ){					
					mBluetoothGatt.discoverServices();
				}
				
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
				
				Log.d("charateristic read", "true");
				super.onCharacteristicRead(gatt, characteristic, status);
				byte[] value = characteristic.getValue();
				// XOR-decode the value in place with the product id, once the read has succeeded
				Byte b = (byte)0x52; 
				// The status test sits in the loop condition, so a failed read leaves the bytes
				// untouched; XOR with 0x52 is its own inverse, for example 0x41 becomes 0x13 and
				// 0x13 becomes 0x41 again.
				for(int f = 0; status == BluetoothGatt.GATT_SUCCESS && f < value.length; f ++)
				{
					value[f] ^= b;
				}	
							
				if (status == BluetoothGatt.GATT_SUCCESS) {
					value = characteristic.getValue();
				}								
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				super.onCharacteristicWrite(gatt, characteristic, status);
				Log.d("charateristic write", "true");					
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {

				super.onCharacteristicChanged(gatt, characteristic);

			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,int status) {
				super.onReadRemoteRssi(gatt, rssi, status);
			}

			@Override
			public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
				super.onMtuChanged(gatt, mtu, status);
			}

			@Override
			public void onReliableWriteCompleted(BluetoothGatt gatt,
					int status) {
				super.onReliableWriteCompleted(gatt, status);
			}

		});

	}

	public void BTConnect(View mView){

		connect();

	}

	public void BTAuthenticate(View mView){

		// After close() this handle cannot be reused, so it is dropped; connect() must run again
		// before any read or write.
		if (mBluetoothGatt != null){
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void ReadCharacteristics(View mView){
		// The read only queues a request; its bytes arrive later in onCharacteristicRead on the
		// callback above.
		if (mBluetoothGatt != null && mGattAuthenticationCharacteristic != null){
			mBluetoothGatt.readCharacteristic(mGattAuthenticationCharacteristic);
		}
	}

	public void WriteCharacteristics(View mView){

		byte[] value = {0x12, 0x11, 0x11, 0x11,0x11,0x11};

		String name = "F";

		if (mBluetoothGatt != null && mGattAuthenticationCharacteristic != null){
			// The value sent is the bytes of the string "F", one byte 0x46 in UTF-8; the result is
			// only logged by onCharacteristicWrite.
			mGattAuthenticationCharacteristic.setValue(name.getBytes ());
			mBluetoothGatt.writeCharacteristic(mGattAuthenticationCharacteristic);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiverBond);
		if (mBluetoothGatt != null){
			// Releases the GATT client if BTAuthenticate did not already close and clear it.
			mBluetoothGatt.close();
		}
	}

}
