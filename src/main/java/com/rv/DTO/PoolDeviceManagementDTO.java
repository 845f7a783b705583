/*
 * Holds one device-to-patient assignment: patient id and name, MAC id, active flag and timestamp,
 * all strings. PoolDeviceDTO stores an instance of it through its setter.
 */
package com.rv.DTO;

public class PoolDeviceManagementDTO 
{
	private String mPatientID=null;
	private String mPatientName=null;
	private String mMacID=null;
	private String mIsActive=null;
	private String mTimestamp=null;
	
	/**
	 * Sets each field to null, matching the field initializers, so a new instance carries no
	 * assignment data.
	 */
	public PoolDeviceManagementDTO() 
	{
		mPatientID=null;
		mPatientName=null;
		mMacID=null;
		mIsActive=null;
		mTimestamp=null;
	}

	public String getmPatientID() 
	{
		return mPatientID;
	}

	public void setmPatientID(String mPatientID)
	{
		this.mPatientID = mPatientID;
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

	public String getmIsActive() 
	{
		return mIsActive;
	}

	public void setmIsActive(String mIsActive)
	{
		this.mIsActive = mIsActive;
	}

	public String getmTimestamp()
	{
		return mTimestamp;
	}

	public void setmTimestamp(String mTimestamp)
	{
		this.mTimestamp = mTimestamp;
	} 
}
