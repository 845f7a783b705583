/*
 * Holds a patient's id, name and active flag. Setting the patient id also fills the MAC id, by
 * looking up that patient's active row in the device pool table through the shared database
 * manager.
 */
package com.rv.DTO;

import android.database.Cursor;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;

public class AvailablePatientDTO 
{
	private String mPatientID=null;
	private String mPatientName=null;
	private String mMacID=null;
	private String mPatientIsActive=null;
	
	public String getmPatientID()
	{
		return mPatientID;
	}
	
	
	public void setmPatientID(String mPatientID)
	{
		this.mPatientID = mPatientID;
		// This overwrites any MAC id set earlier, so a different value must be set after the
		// patient id. With no active row, the MAC id becomes null.
		this.setmMacID(GetAssignedMacID());
	}
	public String getmPatientName()
	{
		return mPatientName;
	}
	public void setmPatientName(String mPatientName) 
	{
		this.mPatientName = mPatientName;
	}
	public String getmMacID()
	{
		return mMacID;
	}
	public void setmMacID(String mMacID)
	{
		this.mMacID = mMacID;
	}
	public String getmPatientIsActive()
	{
		return mPatientIsActive;
	}
	public void setmPatientIsActive(String mPatientIsActive) 
	{
		this.mPatientIsActive = mPatientIsActive;
	}
	public String GetAssignedMacID()
	{
		Cursor mCursor=null;
		String mTempMacID=null;
		// Quotes are doubled so the id cannot break out of the SQL literal
		String mSQL="select * from device_pool_management_table where patient_id = '"+String.valueOf(mPatientID).replace("'", "''")+"' and is_active = '1';";
		// String.valueOf turns a null id into the text "null", so the query then matches only rows
		// holding that text.
		mCursor=SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if(mCursor != null && mCursor.getCount()>0)
		{
			// When several active rows match, only the first row the cursor returns is used. A
			// null or empty cursor leaves the result null.
			mCursor.moveToFirst();
			mTempMacID=mCursor.getString(mCursor.getColumnIndex("mac_id"));
			mCursor.close();
		}
		return mTempMacID;
	}
	
	
}
