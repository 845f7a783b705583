/*
 * Lists Bluetooth LE devices found by scanning, and starts passcode authentication for the one the
 * user picks. onLeScan records each new device address in temp_device_table. SetupDevices and
 * RefreshList copy that table's mac_id column into mFoundDeviceList, and getView renders one row
 * per address. Tapping a row first checks device_pool_table: an address already there only gets a
 * toast, otherwise a dialog asks for a passcode and hands the device, passcode, context and
 * handler to DeviceAuthenticationManager. The scan callback writes only to the database, so newly
 * found devices appear only after the list is reloaded.
 */
package com.rv.Adapters;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.rv.DTO.FoundDeviceDTO;
import com.rv.Managers.DatabaseManager;
import com.rv.Managers.DeviceAuthenticationManager;
import com.rv.Managers.ResourceManager;
import com.rv.Managers.ToastManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class AddDeviceScreenListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, BluetoothAdapter.LeScanCallback {

	/**
	 * Replaced by a new instance each time the positive button is pressed with a non-empty
	 * passcode.
	 */
	DeviceAuthenticationManager mDeviceAuthenticationManager = null;
	
	Context mContext;
	/**
	 * Assigned by GetPasscodeView and read later by the positive-button listener, so it refers to
	 * the EditText of the most recently built dialog.
	 */
	EditText mPasscodeEditText = null;
	Handler mHandler = null;
	AlertDialog.Builder mPrompt;
	
	/**
	 * One entry per temp_device_table row as of the last SetupDevices call; only the MAC address
	 * is filled in.
	 */
	ArrayList<FoundDeviceDTO> mFoundDeviceList = new ArrayList<FoundDeviceDTO>();
	
	public AddDeviceScreenListAdapter(Context _mContext, Handler _mHandler)
	{
		// mContext is assigned before SetupDevices because the database manager is looked up with
		// it; mHandler is needed only later, when a device is picked.
		mContext = _mContext;
		SetupDevices();
		mHandler = _mHandler;
	}
	
	public void SetupDevices()
	{
		String mSQL = "select * from temp_device_table;";
		DatabaseManager mDatabaseManager = (DatabaseManager) ResourceManager.GetInstance(ResourceManager.DATABASE_RESOURCE, mContext);
		
		Cursor mCursor = mDatabaseManager.SelectOperation(mSQL);
		// Clearing first makes a reload replace the list rather than append to it.
		mFoundDeviceList.clear();
		
		// An empty table leaves the list empty; mCursor is still closed below.
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			for(int mCount = 0; mCount < mCursor.getCount(); mCount++)
			{
				FoundDeviceDTO mTempFoundDeviceDTO = new FoundDeviceDTO();
				mTempFoundDeviceDTO.setmMacID(mCursor.getString(mCursor.getColumnIndex("mac_id")));
				
				//Make other fields in FoundDeviceDTO also reference Cursor Data.
				mFoundDeviceList.add(mTempFoundDeviceDTO);
				mCursor.moveToNext();
			}
		}
		if(mCursor != null) mCursor.close();
	}
	
	public void RefreshList()
	{
		// Reloads the data only; it does not call notifyDataSetChanged itself.
		SetupDevices();
	}
	
	public void ClearTempTable()
	{
		DatabaseManager mTempDatabaseManager = SmartDeviceBaseApplication.GetDatabaseManager();
		// The always-true condition 1=1 deletes every row of temp_device_table.
		mTempDatabaseManager.DeleteOperation("temp_device_table", "1=1");
	}
	
	@Override
	public int getCount() 
	{
		return mFoundDeviceList.size();
	}

	@Override
	public Object getItem(int mPosition) 
	{
		return mFoundDeviceList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) 
	{
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) 
	{
		LayoutInflater mLayoutInflater = 
				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		// A fresh row is inflated on every call; the mView passed in is not reused.
		mView = mLayoutInflater.inflate(R.layout.rv_add_device_screen_list_item_layout, null, false);
		
		TextView mMacID = (TextView) mView.findViewById(R.id.rv_mac_id);
		
		mMacID.setText(mFoundDeviceList.get(mPosition).getmMacID());
		
		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mItemView, final int mPosition,
							long mItemId) 
	{
		// A MAC address already present in device_pool_table is treated as taken and gets only a
		// toast.
		String mSQL = "select * from device_pool_table where mac_id = '" + mFoundDeviceList.get(mPosition).getmMacID() + "';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if(mCursor.getCount() > 0)
		{
			ToastManager.ToastMessage("Device used or in-use");
		}
		else
		{
			mPrompt = new AlertDialog.Builder(mContext);
			mPrompt.setTitle(R.string.add_device_dialog_title);
			// GetPasscodeView must run before show, since it sets the EditText the positive-button
			// listener reads.
			mPrompt.setView(GetPasscodeView());
			mPrompt.setPositiveButton(R.string.add_device_dialog_positve_button, 
				new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface mDialogInterface, int mWhich) 
						{
							String mPasscode = mPasscodeEditText.getText().toString().trim();
							
							// Only if passcode is not empty
							if(mPasscode.equals("") == false && mPasscode.equals(null) == false && mPasscode != null && mPasscode != "")
							{
								// mPosition indexes mFoundDeviceList when OK is pressed, so a
								// reload between showing the dialog and pressing OK can change
								// which device is used.
								mDeviceAuthenticationManager = new DeviceAuthenticationManager(mFoundDeviceList.get(mPosition),
										mPasscode, mContext, mHandler);
								mDeviceAuthenticationManager.StartAuthentication();
							}
							else
							{
								// Empty passcode field
								ToastManager.CustomToast(mContext, "Incorrect passcode");
							}
						}
					});
			mPrompt.setNegativeButton(R.string.add_device_dialog_negative_button, 
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface mDialogInterface, int mWhich) 
						{
							mDialogInterface.cancel();
						}
					});
			mPrompt.show();
			
		}
		
		mCursor.close();
	}

	public View GetPasscodeView()
	{
		LayoutInflater mLayoutInflater = 
				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View mView = mLayoutInflater.inflate(R.layout.rv_passcode_input_layout, null, false);
		mPasscodeEditText = (EditText) mView.findViewById(R.id.passcode_edittext);
		
		return mView;
	}
	
	// Interface for BluetoothAdapter.LeScanCallback for detecting near-by Bluetooth Devices.
	@Override
	public void onLeScan(BluetoothDevice mBluetoothDevice, int mRSSI, byte[] mScanRecord) 
	{
		// Querying by address first keeps one row per device even when the scan reports the same
		// device repeatedly.
		String mSQL = "select * from temp_device_table where mac_id = '" + mBluetoothDevice.getAddress() + "';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if(( mCursor != null && mCursor.getCount() == 0))
		{
			// Only the address is stored; the RSSI and scan record are discarded.
			AddDeviceToTempTable(mBluetoothDevice.getAddress());
		}
		
		if(mCursor != null) mCursor.close();
	}
	
	public void AddDeviceToTempTable(String mMacID)
	{
		DatabaseManager mTempDatabaseManager = SmartDeviceBaseApplication.GetDatabaseManager();
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("mac_id", mMacID);
		mTempDatabaseManager.InsertOperation("temp_device_table", mContentValues);
	}
}
