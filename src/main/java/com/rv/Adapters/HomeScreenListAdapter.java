/*
 * Builds the home-screen patient list from the local database and opens a patient screen when a
 * row is tapped. SetupDevices (or RefreshList, which empties the list first) and SearchPattern
 * both fill the one mPatientList: owned patients from patient_table come first, each paired
 * through GetDeviceAttachedToPatient with its active device. Patients from shared_patient_table
 * follow with no device and the shared flag set. getCount, getItem, getView and onItemClick all
 * read that list by position, and none of the loaders calls notifyDataSetChanged, so the caller
 * must do that after a reload. onItemClick uses the shared flag to choose between a view-only
 * screen and the full patient screen.
 */
package com.rv.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rv.Contants.GenericConstants;
import com.rv.DTO.BluetoothDeviceDTO;
import com.rv.DTO.PatientDTO;
import com.rv.Managers.ToastManager;
import com.rv.ScreenActivity.PatientScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.ScreenActivity.ViewOnlyPatientScreenActivity;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class HomeScreenListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	public static final int ALL_DEVICES = 0;
	public static final int ACTIVE_DEVICES = 1;
	
	/**
	 * Rows shown by the list, owned patients before shared ones; every loader appends to it, and
	 * list positions index straight into it.
	 */
	ArrayList<PatientDTO> mPatientList = new ArrayList<PatientDTO>();
	Context mContext;
	AssetManager mAssetManager;
	
	/**
	 * Loads immediately with the given filter, so the list is already filled before the adapter is
	 * attached to a view.
	 */
	public HomeScreenListAdapter(Context _mContext, int _mlist_type)
	{
		mContext = _mContext;
		SetupDevices(_mlist_type);
	}

	/**
	 * Appends rather than replaces: it never clears mPatientList, so a second direct call adds
	 * every row again, while RefreshList clears first. list_type filters patient_table only; the
	 * shared_patient_table query below has no filter, so shared patients appear under every list
	 * type.
	 */
	public void SetupDevices(int list_type)
	{
		String mSQL = null;
		
		// ACTIVE_PATIENTS, for example, keeps only rows whose is_active equals the quoted text
		// '1', and INACTIVE_PATIENTS keeps those equal to '0'.
		switch(list_type)
		{
		case GenericConstants.ALL_PATIENTS: // for all devices
			mSQL = "select * from patient_table;";
			break;
			
		case GenericConstants.ACTIVE_PATIENTS:// only active devices
			mSQL = "select * from patient_table where is_active ='1';";
			break;
			
		case GenericConstants.INACTIVE_PATIENTS:// only inactive devices
			mSQL = "select * from patient_table where is_active ='0';";
			break;
		}
		
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// A null cursor or zero rows skips the loop, so the list then holds only the shared
		// patients appended below.
		if(mCursor!=null && mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			// Runs getCount times from the first row, advancing with moveToNext after each one, so
			// every row is read exactly once.
			for(int i=0; i<mCursor.getCount(); i++)
			{
				PatientDTO mPatientDTO = new PatientDTO();
				// Each owned patient costs one extra query here; the device is null when the
				// patient has no active row in the device pool.
				BluetoothDeviceDTO mTemp = GetDeviceAttachedToPatient(mCursor.getString(mCursor.getColumnIndex("patient_id")));// condition = just fetch the active patient
				mPatientDTO.setmBluetoothDeviceDTO(mTemp);
				mPatientDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mPatientDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));
				mPatientDTO.setmPatientAge(mCursor.getString(mCursor.getColumnIndex("age")));
				mPatientDTO.setmPatientBloodGroup(mCursor.getString(mCursor.getColumnIndex("blood_group")));
				mPatientDTO.setmPatientSex(mCursor.getString(mCursor.getColumnIndex("sex")));
				mPatientDTO.setmPatientPhoneNumber(mCursor.getString(mCursor.getColumnIndex("phone_number")));
				mPatientDTO.setmPatientAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				mPatientDTO.setmPatientCity(mCursor.getString(mCursor.getColumnIndex("city")));
				mPatientDTO.setmPatientState(mCursor.getString(mCursor.getColumnIndex("state")));
				mPatientDTO.setmPatientAlternativeNumber(mCursor.getString(mCursor.getColumnIndex("alternative_phone_number")));
				mPatientDTO.setmPatientTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mPatientDTO.setmPatientIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mPatientDTO.setmPatientTempLowerLimit(mCursor.getString(mCursor.getColumnIndex("temp_lower_limit")));
				mPatientDTO.setmPatienTempUpperLimit(mCursor.getString(mCursor.getColumnIndex("temp_upper_limit")));
				mPatientDTO.setmPatienMute(mCursor.getString(mCursor.getColumnIndex("mute")));
				// false marks the row as owned, which makes getView hide the shared icon and
				// onItemClick open the editable patient screen.
				mPatientDTO.setmShared(false);
				mPatientList.add(mPatientDTO);
				mCursor.moveToNext();
			}
		}
		// The first cursor is closed before mCursor is reused for the shared-patient query.
		if(mCursor!=null) mCursor.close();
		mSQL = "select * from shared_patient_table;";
		mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if(mCursor!=null && mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			for(int i=0; i<mCursor.getCount(); i++)
			{
				PatientDTO mPatientDTO = new PatientDTO();
				// Shared patients never carry a device, so no device lookup is run for them.
				mPatientDTO.setmBluetoothDeviceDTO(null);
				mPatientDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mPatientDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));
				mPatientDTO.setmPatientAge(mCursor.getString(mCursor.getColumnIndex("age")));
				mPatientDTO.setmPatientBloodGroup(mCursor.getString(mCursor.getColumnIndex("blood_group")));
				mPatientDTO.setmPatientSex(mCursor.getString(mCursor.getColumnIndex("sex")));
				mPatientDTO.setmPatientPhoneNumber(mCursor.getString(mCursor.getColumnIndex("phone_number")));
				mPatientDTO.setmPatientAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				mPatientDTO.setmPatientCity(mCursor.getString(mCursor.getColumnIndex("city")));
				mPatientDTO.setmPatientState(mCursor.getString(mCursor.getColumnIndex("state")));
				mPatientDTO.setmPatientAlternativeNumber(mCursor.getString(mCursor.getColumnIndex("alternative_phone_number")));
				mPatientDTO.setmPatientTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mPatientDTO.setmPatientIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mPatientDTO.setmPatientTempLowerLimit(mCursor.getString(mCursor.getColumnIndex("temp_lower_limit")));
				mPatientDTO.setmPatienTempUpperLimit(mCursor.getString(mCursor.getColumnIndex("temp_upper_limit")));
				mPatientDTO.setmPatienMute(mCursor.getString(mCursor.getColumnIndex("mute")));
				mPatientDTO.setmShared(true);
				mPatientList.add(mPatientDTO);
				mCursor.moveToNext();
			}
		}
		if(mCursor!=null) mCursor.close();
	}
	
	/**
	 * Returns a device built from the first row of device_pool_management_table that is active and
	 * tied to mPatientID, with only patient ID, MAC ID and active flag filled in. With several
	 * matching rows, only the first in cursor order is used; with none, the result is null.
	 */
	public BluetoothDeviceDTO GetDeviceAttachedToPatient(String mPatientID)
	{
		BluetoothDeviceDTO mBluetoothDeviceDTO = null;
		String mSQL = "select * from device_pool_management_table where is_active = '1' and patient_id = '"+mPatientID+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if(mCursor!=null && mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			mBluetoothDeviceDTO = new BluetoothDeviceDTO();
			mBluetoothDeviceDTO.setmBluetoothDevicePatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
			mBluetoothDeviceDTO.setmBluetoothDeviceMACID(mCursor.getString(mCursor.getColumnIndex("mac_id")));
			mBluetoothDeviceDTO.setmBluetoothDeviceIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
			mCursor.close();
		}
		return mBluetoothDeviceDTO;
	}
	
	/**
	 * Clearing first is what keeps a reload from duplicating rows, since SetupDevices only
	 * appends.
	 */
	public void RefreshList(int _mlist_type)
	{
		mPatientList.clear();
		SetupDevices(_mlist_type);
	}
	
	/**
	 * Replaces the list with patients whose text columns contain mPattern anywhere: each LIKE
	 * '%p%' is a substring match, so 'ab' matches a name such as 'Cabot'. Eleven columns are
	 * searched; the active flag, temperature limits and mute are not. Owned matches come first,
	 * filtered by list_type as in SetupDevices, and shared matches follow.
	 */
	public void SearchPattern(String mPattern, int list_type)
	{
		mPatientList.clear();
		// escape quotes so the pattern stays inside the SQL literals
		if(mPattern != null) mPattern = mPattern.replace("'", "''");
		// After the escape above, a pattern such as O'Neil becomes O''Neil, which SQL reads as one
		// quote inside the literal.
		String mSQL = null;
		switch(list_type)
		{
		case GenericConstants.ALL_PATIENTS:
			// ALL_PATIENTS has no other condition, so the ORs stand bare; the two cases below wrap
			// them in parentheses so the is_active test applies to every alternative, not only to
			// the first LIKE.
			mSQL = "select * from patient_table where "
					+" patient_id like '%"+mPattern+"%' or name like '%"+mPattern+"%' or age like '%"+mPattern+"%' or blood_group like '%"+mPattern+"%'"
					+" or sex like '%"+mPattern+"%' or phone_number like '%"+mPattern+"%' or address like '%"+mPattern+"%' or city like '%"+mPattern+"%'"
					+" or state like '%"+mPattern+"%' or alternative_phone_number like '%"+mPattern+"%' or timestamp like '%"+mPattern+"%';";
			break;
			
		case GenericConstants.ACTIVE_PATIENTS:
			mSQL = "select * from patient_table where is_active ='1'"
					+" and (patient_id like '%"+mPattern+"%' or name like '%"+mPattern+"%' or age like '%"+mPattern+"%' or blood_group like '%"+mPattern+"%'"
					+" or sex like '%"+mPattern+"%' or phone_number like '%"+mPattern+"%' or address like '%"+mPattern+"%' or city like '%"+mPattern+"%'"
					+" or state like '%"+mPattern+"%' or alternative_phone_number like '%"+mPattern+"%' or timestamp like '%"+mPattern+"%');";
			break;
			
		case GenericConstants.INACTIVE_PATIENTS:
			mSQL = "select * from patient_table where is_active ='0'"
					+" and (patient_id like '%"+mPattern+"%' or name like '%"+mPattern+"%' or age like '%"+mPattern+"%' or blood_group like '%"+mPattern+"%'"
					+" or sex like '%"+mPattern+"%' or phone_number like '%"+mPattern+"%' or address like '%"+mPattern+"%' or city like '%"+mPattern+"%'"
					+" or state like '%"+mPattern+"%' or alternative_phone_number like '%"+mPattern+"%' or timestamp like '%"+mPattern+"%');";
			break;
		}

		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// Only null is checked here; an empty cursor is still handled because the loop then runs
		// zero times.
		if(mCursor!=null)
		{
			mCursor.moveToFirst();
			mPatientList.clear();
			for(int i=0; i<mCursor.getCount(); i++)
			{
				PatientDTO mPatientDTO = new PatientDTO();
				BluetoothDeviceDTO mTemp = GetDeviceAttachedToPatient(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mPatientDTO.setmBluetoothDeviceDTO(mTemp);
				mPatientDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mPatientDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));
				mPatientDTO.setmPatientAge(mCursor.getString(mCursor.getColumnIndex("age")));
				mPatientDTO.setmPatientBloodGroup(mCursor.getString(mCursor.getColumnIndex("blood_group")));
				mPatientDTO.setmPatientSex(mCursor.getString(mCursor.getColumnIndex("sex")));
				mPatientDTO.setmPatientPhoneNumber(mCursor.getString(mCursor.getColumnIndex("phone_number")));
				mPatientDTO.setmPatientAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				mPatientDTO.setmPatientCity(mCursor.getString(mCursor.getColumnIndex("city")));
				mPatientDTO.setmPatientState(mCursor.getString(mCursor.getColumnIndex("state")));
				mPatientDTO.setmPatientAlternativeNumber(mCursor.getString(mCursor.getColumnIndex("alternative_phone_number")));
				mPatientDTO.setmPatientTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mPatientDTO.setmPatientIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mPatientDTO.setmPatientTempLowerLimit(mCursor.getString(mCursor.getColumnIndex("temp_lower_limit")));
				mPatientDTO.setmPatienTempUpperLimit(mCursor.getString(mCursor.getColumnIndex("temp_upper_limit")));
				mPatientDTO.setmPatienMute(mCursor.getString(mCursor.getColumnIndex("mute")));
				mPatientDTO.setmShared(false);
				mCursor.moveToNext();
				mPatientList.add(mPatientDTO);
			}
		}
		if(mCursor!=null) mCursor.close();

		// This query runs for every list_type and always requires is_active '1', so searching the
		// inactive list can still return active shared patients.
		mSQL =  "select * from shared_patient_table where is_active ='1'"
				+" and (patient_id like '%"+mPattern+"%' or name like '%"+mPattern+"%' or age like '%"+mPattern+"%' or blood_group like '%"+mPattern+"%'"
				+" or sex like '%"+mPattern+"%' or phone_number like '%"+mPattern+"%' or address like '%"+mPattern+"%' or city like '%"+mPattern+"%'"
				+" or state like '%"+mPattern+"%' or alternative_phone_number like '%"+mPattern+"%' or timestamp like '%"+mPattern+"%');";

		mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if(mCursor!=null)
		{
			mCursor.moveToFirst();
			for(int i=0; i<mCursor.getCount(); i++)
			{
				PatientDTO mPatientDTO = new PatientDTO();
				mPatientDTO.setmBluetoothDeviceDTO(null);
				mPatientDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mPatientDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));
				mPatientDTO.setmPatientAge(mCursor.getString(mCursor.getColumnIndex("age")));
				mPatientDTO.setmPatientBloodGroup(mCursor.getString(mCursor.getColumnIndex("blood_group")));
				mPatientDTO.setmPatientSex(mCursor.getString(mCursor.getColumnIndex("sex")));
				mPatientDTO.setmPatientPhoneNumber(mCursor.getString(mCursor.getColumnIndex("phone_number")));
				mPatientDTO.setmPatientAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				mPatientDTO.setmPatientCity(mCursor.getString(mCursor.getColumnIndex("city")));
				mPatientDTO.setmPatientState(mCursor.getString(mCursor.getColumnIndex("state")));
				mPatientDTO.setmPatientAlternativeNumber(mCursor.getString(mCursor.getColumnIndex("alternative_phone_number")));
				mPatientDTO.setmPatientTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mPatientDTO.setmPatientIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mPatientDTO.setmPatientTempLowerLimit(mCursor.getString(mCursor.getColumnIndex("temp_lower_limit")));
				mPatientDTO.setmPatienTempUpperLimit(mCursor.getString(mCursor.getColumnIndex("temp_upper_limit")));
				mPatientDTO.setmPatienMute(mCursor.getString(mCursor.getColumnIndex("mute")));
				mPatientDTO.setmShared(true);
				mCursor.moveToNext();
				mPatientList.add(mPatientDTO);
			}
		}
		if(mCursor!=null) mCursor.close();
	}
	
	@Override
	public int getCount() 
	{
		return mPatientList.size();
	}

	@Override
	public Object getItem(int mPosition) 
	{
		return mPatientList.get(mPosition);
	}

	/**
	 * The position doubles as the id, so ids change whenever the list is reloaded or filtered.
	 */
	@Override
	public long getItemId(int mPosition) 
	{
		return mPosition;
	}

	/**
	 * Inflates a fresh row on every call and never reuses mView; when the list is empty nothing is
	 * inflated and the passed view is returned as is.
	 */
	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup)
	{
		if(mPatientList.size() > 0)
		{
			mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rv_home_screen_list_item_layout, null, false);
	        
			TextView mNameStaticTextView =(TextView)mView.findViewById(R.id.rv_patient_name_static);
			TextView mIdStaticTextView =(TextView)mView.findViewById(R.id.rv_patient_id_static);
			
			ImageView mShareImageView = (ImageView)mView.findViewById(R.id.rv_home_screen_shared_icon);
			TextView mPatientName = (TextView)mView.findViewById(R.id.rv_patient_name);
			TextView mPatientID = (TextView)mView.findViewById(R.id.rv_patient_id);
			
			mPatientName.setText(mPatientList.get(mPosition).getmPatientName());
			mPatientID.setText(mPatientList.get(mPosition).getmPatientID());
			
			// GONE rather than INVISIBLE, so owned rows leave no blank space where the icon would
			// be.
			if(mPatientList.get(mPosition).ismShared())
			{
				mShareImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				mShareImageView.setVisibility(View.GONE);
			}
			
		}
		return mView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mItemView, int mPosition,
			long mItemId)
	{
		// The shared flag picks the branch: shared patients go to the view-only screen, owned ones
		// to PatientScreenActivity.
		PatientDTO mTempPatientDTO = mPatientList.get(mPosition);
		if(mTempPatientDTO.ismShared())
		{
			//	check for any shared data. if not then show a message.
			String mDataCheckSQL = "select * from shared_body_temp_log_table where account_id = '"+SmartDeviceBaseApplication.GetAccountID()+"' and patient_id = '"+mTempPatientDTO.getmPatientID()+"';";
			Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mDataCheckSQL);
			// Needs more than two rows: a patient with exactly two logged readings still gets the
			// "No data to view" toast instead of the screen.
			if(mCursor != null && mCursor.getCount() > 2)
			{
				//	close the cursor. start the activity.
				mCursor.close();
				Intent mViewOnlyIntent = new Intent(mContext,ViewOnlyPatientScreenActivity.class);
				Bundle mBundle = new Bundle();
				// The view-only screen gets the DTO under "patient_dto" plus a view_in mode of
				// VIEW_DEFAULT, while the owned branch below uses the key "patient".
				mBundle.putInt("view_in",GenericConstants.VIEW_DEFAULT);
				mBundle.putSerializable("patient_dto",mTempPatientDTO);
				mViewOnlyIntent.putExtras(mBundle);
				mContext.startActivity(mViewOnlyIntent);
			}
			else
			{
				ToastManager.ToastMessage("No data to view");
			}
		}
		else
		{
			Intent mItemIntent = new Intent(mContext,PatientScreenActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("patient",mPatientList.get(mPosition));
			mItemIntent.putExtras(mBundle);
			mContext.startActivity(mItemIntent);
		}
	}
}
