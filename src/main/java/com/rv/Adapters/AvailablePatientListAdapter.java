/*
 * Loads every row of patient_table into AvailablePatientDTO objects when constructed and exposes
 * them by position to an adapter view. Each DTO carries the patient id, name and is_active value
 * as strings; item ids are simply list positions.
 */
package com.rv.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rv.DTO.AvailablePatientDTO;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.util.ArrayList;

public class AvailablePatientListAdapter extends BaseAdapter {

	ArrayList<AvailablePatientDTO> mAvailablePatientList = null;
	Context mContext = null;
	
	public AvailablePatientListAdapter(Context _mContext) 
	{
		mContext = _mContext;
		mAvailablePatientList = new ArrayList<AvailablePatientDTO>();
		GetAvailablePatients();
	}
	
	/**
	 * Each call appends to mAvailablePatientList; an empty table or a null cursor leaves the list
	 * unchanged.
	 */
	public void GetAvailablePatients()
	{
		String mSQL = "select * from patient_table;";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			
			for(int mCount = 0; mCount < mCursor.getCount(); mCount++)
			{
				AvailablePatientDTO mTempAvailablePatientDTO = new AvailablePatientDTO();
				mTempAvailablePatientDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mTempAvailablePatientDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));
				mTempAvailablePatientDTO.setmPatientIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mAvailablePatientList.add(mTempAvailablePatientDTO);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
	
	@Override
	public int getCount() 
	{
		// The count and getItem read the list loaded in the constructor, so patients added later
		// are not seen until GetAvailablePatients runs again.
		return mAvailablePatientList.size();
	}

	@Override
	public Object getItem(int mPosition) 
	{
		// Callers cast the returned Object back to AvailablePatientDTO.
		return mAvailablePatientList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition)
	{
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) 
	{
		return mView;
	}

}
