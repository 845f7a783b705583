/*
 * Backs a list view of pool devices, each row showing the MAC ID, the assigned patient's name or
 * an unassigned note, the pool entry's date and time, and a coloured charge percentage.
 * SetupPoolList and Filter rebuild mPoolList from active rows of device_pool_table. For each
 * device they attach its charge row and, through a second lookup, its active patient link and the
 * patient's name; the option chooses all, assigned or unassigned devices. UpdateChargePercentage
 * applies one battery reading from a Bundle: it either rewrites the device's charge row or, at 72
 * or above, deactivates the device and rebuilds the list. getView renders mPoolList, the state
 * these methods share.
 */
package com.rv.Adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rv.Contants.GenericConstants;
import com.rv.DTO.ChargeDTO;
import com.rv.DTO.PoolDeviceDTO;
import com.rv.DTO.PoolDeviceManagementDTO;
import com.rv.Managers.NetworkManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;

/**
 * This class is used to display the list of all the devices that are a part of the device pool
 * 
 */
public class DevicePoolAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnLongClickListener
{
	/**
	 * Rows shown by getView. SetupPoolList and Filter clear and refill it, and
	 * UpdateChargePercentage edits entries in place.
	 */
	private ArrayList<PoolDeviceDTO> mPoolList = null;
	private Context mContext = null;
	AlertDialog.Builder mPrompt = null;

	public DevicePoolAdapter(Context _mContext)
	{
		mContext = _mContext;

		// The list is filled at construction with option 1, so every active pool device shows
		// before any filter is chosen.
		mPoolList = new ArrayList<PoolDeviceDTO>();
		SetupPoolList(1);
	}

	public void UpdateChargePercentage(Bundle mBundle)
	{
		// The Bundle must hold string extras mac_id, battery_level and timestamp, and
		// battery_level must parse as an integer or Integer.valueOf throws NumberFormatException.
		// A reading below 72 replaces the device's charge row; 72 or more deactivates the device.
		int battery_completed = Integer.valueOf(mBundle.getString("battery_level"));
		if (battery_completed < 72)
		{
			PoolDeviceDTO mTempPoolDeviceDTO = null;

			// Linear search by MAC in which the first match wins. If no listed device matches,
			// nothing is written to the database or changed in memory.
			for (int i = 0; i < mPoolList.size(); i++)
			{
				if (mPoolList.get(i).getmMacID().equals(mBundle.getString("mac_id")))
				{
					mTempPoolDeviceDTO = mPoolList.get(i);
					break;
				}
			}

			if (mTempPoolDeviceDTO != null)
			{
				ChargeDTO mTempChargeDTO = mTempPoolDeviceDTO.getmChargeDTO();

				if (mTempChargeDTO != null)
				{
					// The earlier charge row for this MAC is deleted before the insert, so this
					// path leaves at most one charge row per device. The stored timestamp comes
					// from NetworkManager, while the in-memory DTO takes the bundle's timestamp.
					String mWhere = "mac_id = " + "'" + mBundle.getString("mac_id") + "'";
					SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("device_charge_table", mWhere);

					ContentValues mContentValues = new ContentValues();
					mContentValues.put("mac_id", mBundle.getString("mac_id"));
					mContentValues.put("charge", mBundle.getString("battery_level"));
					mContentValues.put("timestamp", NetworkManager.GetTimeStamp());
					SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("device_charge_table", mContentValues);

					mTempChargeDTO.setmCharge(mBundle.getString("battery_level"));
					mTempChargeDTO.setmTimestamp(mBundle.getString("timestamp"));
				}
				else
				{
					String mWhere = "mac_id = " + "'" + mBundle.getString("mac_id") + "'";
					SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("device_charge_table", mWhere);

					ContentValues mContentValues = new ContentValues();
					mContentValues.put("mac_id", mBundle.getString("mac_id"));
					mContentValues.put("charge", mBundle.getString("battery_level"));
					mContentValues.put("timestamp", NetworkManager.GetTimeStamp());
					SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("device_charge_table", mContentValues);

					// No charge was known for this device yet, so a fresh ChargeDTO is built and
					// then attached to the device below.
					mTempChargeDTO = new ChargeDTO();
					mTempChargeDTO.setmMacID(mBundle.getString("mac_id"));
					mTempChargeDTO.setmCharge(mBundle.getString("battery_level"));
					mTempChargeDTO.setmTimestamp(mBundle.getString("timestamp"));
				}

				mTempPoolDeviceDTO.setmChargeDTO(mTempChargeDTO);
			}

		}
		else
		{
			// deactivate the device in the pool and release it from the current patient
			String mWhere = "mac_id = " + "'" + mBundle.getString("mac_id") + "'";

			// The same is_active = 0 update goes to both the pool table and the management table,
			// so the device drops out of the pool query and the patient lookup alike.
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("is_active", "0");

			SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_pool_table", mContentValues, mWhere);
			SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_pool_management_table", mContentValues, mWhere);

			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("device_charge_table", mWhere);

			// Rebuilding with option 1 drops the now inactive device, since only is_active = 1
			// rows are read; any filter applied earlier is replaced by the full list.
			SetupPoolList(1);
		}

		// Needed because getView reads mPoolList directly; without it the list keeps showing stale
		// rows.
		notifyDataSetChanged();
	}

	public void RefreshChargePercentageDTO(String mMacID)
	{

	}

	/**
	 * Setup the Pool List readings for the respective device written to pool when discovered
	 */
	public void SetupPoolList(int mOption)
	{
		// Clearing first means an empty or null query result leaves an empty list rather than the
		// previous one. This method does not call notifyDataSetChanged, so a caller that rebuilds
		// the list must call it for the view to refresh.
		mPoolList.clear();

		// first get all the devices that have been added to the pool and not those that have been deleted previously
		String mSQL = "select * from device_pool_table where is_active = " + "'1'" + ";";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			// Each cursor row is one device; moveToNext at the end of each pass keeps the cursor
			// in step with the counter.
			for (int i = 0; i < mCursor.getCount(); i++)
			{
				PoolDeviceDTO mTempPoolDeviceDTO = new PoolDeviceDTO();
				mTempPoolDeviceDTO.setmPoolID(mCursor.getString(mCursor.getColumnIndex("id")));
				mTempPoolDeviceDTO.setmMacID(mCursor.getString(mCursor.getColumnIndex("mac_id")));
				mTempPoolDeviceDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));

				// get charge percentage details
				ChargeDTO mChargeDTO = GetChargeData(mCursor.getString(mCursor.getColumnIndex("mac_id")));
				mTempPoolDeviceDTO.setmChargeDTO(mChargeDTO);

				// get the management details if associated to a patient
				PoolDeviceManagementDTO mTempPoolDeviceManagementDTO = GetPoolDeviceManagementData(mCursor.getString(mCursor.getColumnIndex("mac_id")));

				// Case labels must be distinct constants, so ASSIGNED and AVAILABLE differ from 1
				// and from each other. Any other option adds nothing and leaves the list empty.
				switch (mOption)
				{
					case 1:
						// Display all the devices in thre pool table
						mTempPoolDeviceDTO.setmPoolDeviceManagementDTO(mTempPoolDeviceManagementDTO);
						mPoolList.add(mTempPoolDeviceDTO);
						break;

					case GenericConstants.ASSIGNED:
						// display the devices currently being used in at least one host
						if (mTempPoolDeviceManagementDTO != null)
						{
							mTempPoolDeviceDTO.setmPoolDeviceManagementDTO(mTempPoolDeviceManagementDTO);
							mPoolList.add(mTempPoolDeviceDTO);
						}
						break;

					case GenericConstants.AVAILABLE:
						// display the devices that are currently not assigned to any host
						if (mTempPoolDeviceManagementDTO == null)
						{
							mTempPoolDeviceDTO.setmPoolDeviceManagementDTO(mTempPoolDeviceManagementDTO);
							mPoolList.add(mTempPoolDeviceDTO);
						}
						break;

					default:
						break;
				}

				mCursor.moveToNext();
			}

			mCursor.close();
		}
	}

	/**
	 * Retrieves the details of the charge left from the database table
	 */
	ChargeDTO GetChargeData(String mMacID)
	{
		// Stays null when the device has no charge row. If there are several rows, only the first
		// cursor row is used.
		ChargeDTO mTempChargeDTO = null;

		String mSQL = "select * from device_charge_table where mac_id = " + "'" + mMacID + "';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

			mTempChargeDTO = new ChargeDTO();

			mTempChargeDTO.setmCharge(mCursor.getString(mCursor.getColumnIndex("charge")));
			mTempChargeDTO.setmMacID(mMacID);
			mTempChargeDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));

			mCursor.close();
		}

		return mTempChargeDTO;
	}

	/**
	 * Checks if the particular device is associated with a patient or not
	 */
	public PoolDeviceManagementDTO GetPoolDeviceManagementData(String mMacID)
	{
		// Null means there is no active management row for this MAC, which getView shows as an
		// unassigned device.
		PoolDeviceManagementDTO mTempPoolDeviceManagementDTO = null;

		// retrieves the data from pool management table to link the patient with the device
		String mSQL = "select * from device_pool_management_table where is_active = " + "'1'" + " and mac_id = " + "'" + mMacID + "';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			mTempPoolDeviceManagementDTO = new PoolDeviceManagementDTO();

			mTempPoolDeviceManagementDTO.setmIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
			mTempPoolDeviceManagementDTO.setmMacID(mCursor.getString(mCursor.getColumnIndex("mac_id")));
			mTempPoolDeviceManagementDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
			mTempPoolDeviceManagementDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));

			// now get the details of the patient associated with the device
			mSQL = "select * from patient_table where patient_id = " + "'" + mCursor.getString(mCursor.getColumnIndex("patient_id")) + "';";
			// The patient_id from the management row is the key, and the name is read from the
			// first matching patient_table row. The cursor variable is reassigned here, so the
			// close below acts on the patient query.
			mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
			mCursor.moveToFirst();
			mTempPoolDeviceManagementDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));

			mCursor.close();
		}

		return mTempPoolDeviceManagementDTO;
	}

	@Override
	public int getCount()
	{
		return mPoolList.size();
	}

	@Override
	public Object getItem(int mPosition)
	{
		return mPoolList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition)
	{
		// The position doubles as the ID, so IDs shift whenever the list is rebuilt or filtered.
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup)
	{
		// A new row view is inflated on every call, replacing any convertView passed in.
		if (mPoolList.size() > 0)
		{

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.rv_device_pool_screen_list_item_layout, null, false);

			TextView mStatus = (TextView) mView.findViewById(R.id.rv_device_pool_status);
			TextView mMacID = (TextView) mView.findViewById(R.id.rv_device_pool_mac_id);
			TextView mDate = (TextView) mView.findViewById(R.id.rv_device_pool_date);
			TextView mTime = (TextView) mView.findViewById(R.id.rv_device_pool_time);
			TextView mChargePercent = (TextView) mView.findViewById(R.id.rv_device_pool_screen_charge_left);

			// set the charge percentage left
			if (mPoolList.get(mPosition).getmChargeDTO() != null)
			{
				int charge = Integer.valueOf(mPoolList.get(mPosition).getmChargeDTO().getmCharge());
				// Charge is scaled against 72, the same limit UpdateChargePercentage uses. Charge
				// 36 gives 50.0 and charge 45 gives 62.5.
				double percentage = ((double) charge / 72) * 100.0;

				StringBuilder mTempStringBuilder = new StringBuilder("" + percentage);
				// Keeps the first four characters of the double's text, truncating rather than
				// rounding. For example, 62.5 shows as 62.5%, and charge 1 gives 1.3888… which
				// shows as 1.38%.
				mTempStringBuilder.setLength(4);
				mChargePercent.setText("" + mTempStringBuilder.toString() + "%");
				
				// Colour bands: up to 50 is green, above 50 and below 75 is orange, and above 75
				// is red. Charge 60 gives 83.33…, shown as 83.3% in red.
				if (percentage >= 0.0 && percentage <= 50.0)
				{
					mChargePercent.setTextColor(Color.GREEN);
				}
				if (percentage > 50.0 && percentage < 75.0)
				{
					mChargePercent.setTextColor(Color.rgb(255, 172, 77));
				}
				if (percentage > 75.0)
				{
					mChargePercent.setTextColor(Color.rgb(246, 21, 21));
				}
			}

			mMacID.setText(mPoolList.get(mPosition).getmMacID());

			// if the element is not associated with a patient then indicate that or else provide details of the patient associated with the device
			if (mPoolList.get(mPosition).getmPoolDeviceManagementDTO() == null)
			{
				mStatus.setText("Currently not assigned");
			}
			else
			{
				mStatus.setText(mPoolList.get(mPosition).getmPoolDeviceManagementDTO().getmPatientName());
			}

			// The timestamp must hold a date and a time separated by a space; without a space the
			// index 1 access throws ArrayIndexOutOfBoundsException.
			String[] mDateTime = mPoolList.get(mPosition).getmTimestamp().split(" ");

			mDate.setText(mDateTime[0]);

			StringBuilder mTimeStringbuiBuilder = new StringBuilder(mDateTime[1]);
			// The time part is cut to eight characters, so 12:30:45.123 is shown as 12:30:45.
			mTimeStringbuiBuilder.setLength(8);

			mTime.setText("" + mTimeStringbuiBuilder);
		}

		return mView;
	}

	public void Filter(int mFilter)
	{
		// Runs the same query and per-device lookups as SetupPoolList, but attaches the management
		// details before the option test, so the cases read them back from the DTO. It also leaves
		// notifyDataSetChanged to the caller.
		mPoolList.clear();

		String mSQL = "select * from device_pool_table where is_active = " + "'1'" + ";";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++)
			{
				PoolDeviceDTO mTempPoolDeviceDTO = new PoolDeviceDTO();
				mTempPoolDeviceDTO.setmPoolID(mCursor.getString(mCursor.getColumnIndex("id")));
				mTempPoolDeviceDTO.setmMacID(mCursor.getString(mCursor.getColumnIndex("mac_id")));
				mTempPoolDeviceDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mTempPoolDeviceDTO.setmChargeDTO(GetChargeData(mCursor.getString(mCursor.getColumnIndex("mac_id"))));

				mTempPoolDeviceDTO.setmPoolDeviceManagementDTO(GetPoolDeviceManagementData(mCursor.getString(mCursor.getColumnIndex("mac_id"))));

				switch (mFilter)
				{
					case 1:
						// Display all the devices in thre pool table
						mPoolList.add(mTempPoolDeviceDTO);
						break;

					case GenericConstants.ASSIGNED:
						// display the devices currently being used in at least one host
						if (mTempPoolDeviceDTO.getmPoolDeviceManagementDTO() != null)
						{
							mPoolList.add(mTempPoolDeviceDTO);
						}
						break;

					case GenericConstants.AVAILABLE:
						// display the devices that are currently not assigned to any host
						if (mTempPoolDeviceDTO.getmPoolDeviceManagementDTO() == null)
						{
							mPoolList.add(mTempPoolDeviceDTO);
						}
						break;

					default:
						break;
				}

				mCursor.moveToNext();
			}

			mCursor.close();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mView, int mPosition, long mItemID)
	{

	}

	@Override
	public boolean onLongClick(View mView)
	{
		// Returning true consumes the long click, so the view does not also fire a regular click.
		return true;
	}
}
