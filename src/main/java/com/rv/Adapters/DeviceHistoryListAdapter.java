/*
 * Lists one patient's device assignment history, newest first. The constructor stores the patient
 * and immediately queries device_pool_management_table for that patient's id, ordered by id
 * descending. Each row becomes a DeviceHistoryDTO holding the MAC address, the is_active flag and
 * the timestamp. getView shows one row per record, with the MAC, the timestamp as the
 * last-assigned time, and an Active or Inactive label.
 */
package com.rv.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rv.DTO.DeviceHistoryDTO;
import com.rv.DTO.PatientDTO;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class DeviceHistoryListAdapter extends BaseAdapter {

	ArrayList<DeviceHistoryDTO> mDeviceHistoryList = null;
	PatientDTO mPatientDTO = null;
	Context mContext = null;
	
	public DeviceHistoryListAdapter(PatientDTO _mPatientDTO, Context _mContext) 
	{
		// mPatientDTO must be set before GetDeviceHistory runs, since the query is built from its
		// patient id.
		mPatientDTO = _mPatientDTO;
		mContext = _mContext;
		mDeviceHistoryList = new ArrayList<DeviceHistoryDTO>();
		GetDeviceHistory();
	}
	
	public void GetDeviceHistory()
	{
		// Escape single quotes so the patient id stays inside the SQL string literal
		String mSQL = "select * from device_pool_management_table where patient_id = '"
				+ String.valueOf(mPatientDTO.getmPatientID()).replace("'", "''") + "'"
				+ " order by id desc;";
		
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if(mCursor != null && mCursor.getCount() > 0)
		{
			// The list is cleared only when rows come back, so a later call that finds none keeps
			// the previous entries.
			mDeviceHistoryList.clear();
			mCursor.moveToFirst();
			
			for(int mCount = 0; mCount < mCursor.getCount(); mCount++)
			{
				DeviceHistoryDTO mTempDeviceHistoryDTO = new DeviceHistoryDTO();
				mTempDeviceHistoryDTO.setmMacID(mCursor.getString(mCursor.getColumnIndex("mac_id")));
				mTempDeviceHistoryDTO.setmActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mTempDeviceHistoryDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mDeviceHistoryList.add(mTempDeviceHistoryDTO);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
	
	@Override
	public int getCount() {
		return mDeviceHistoryList.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mDeviceHistoryList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) 
	{
		if(mDeviceHistoryList.size() > 0)
		{
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Each call inflates a new row instead of reusing mView.
			mView = mLayoutInflater.inflate(R.layout.rv_device_history_screen_list_item_layout, 
					null,false);
			
			TextView mMacID = (TextView) mView.findViewById(R.id.rv_device_history_macid);
			TextView mLastAssignedTimestamp = (TextView) mView.findViewById(R.id.rv_device_history_last_assigned);
			TextView mStatus = (TextView) mView.findViewById(R.id.rv_device_history_status);
			
			mMacID.setText(mDeviceHistoryList.get(mPosition).getmMacID());
			mLastAssignedTimestamp.setText(mDeviceHistoryList.get(mPosition).getmTimestamp());
			// Only the exact string "1" counts as active; for example, "0" or "true" shows
			// Inactive.
			if(mDeviceHistoryList.get(mPosition).getmActive().equals("1"))
			{
				mStatus.setText("Active");
			}
			else
			{
				mStatus.setText("Inactive");
			}
		}
		
		return mView;
		
	}

}
