/*
 * Holds a pooled device's pool id, MAC id and timestamp, plus its charge details and its patient
 * assignment as nested objects. The nested objects are kept by reference and start null, so
 * callers must check them before reading through them.
 */
package com.rv.DTO;

public class PoolDeviceDTO
{
	private String mPoolID=null; 
	private String mMacID=null;
	private String mTimestamp=null;
	
	private ChargeDTO mChargeDTO=null;
	private PoolDeviceManagementDTO mPoolDeviceManagementDTO=null;
	
	/**
	 * Repeats the field defaults: every field is already null from its initializer, so a new
	 * instance starts fully empty.
	 */
	public PoolDeviceDTO() 
	{
		mChargeDTO=null;
		mPoolID=null;
		mMacID=null;
		mTimestamp=null;
		mPoolDeviceManagementDTO=null;
	}

	public ChargeDTO getmChargeDTO() 
	{
		return mChargeDTO;
	}

	public void setmChargeDTO(ChargeDTO mChargeDTO) 
	{
		this.mChargeDTO = mChargeDTO;
	}

	public String getmPoolID() 
	{
		return mPoolID;
	}

	public void setmPoolID(String mPoolID)
	{
		this.mPoolID = mPoolID;
	}

	public String getmMacID() 
	{
		return mMacID;
	}

	public void setmMacID(String mMacID)
	{
		this.mMacID = mMacID;
	}

	public String getmTimestamp()
	{
		return mTimestamp;
	}

	public void setmTimestamp(String mTimestamp)
	{
		this.mTimestamp = mTimestamp;
	}

	public PoolDeviceManagementDTO getmPoolDeviceManagementDTO() 
	{
		return mPoolDeviceManagementDTO;
	}

	public void setmPoolDeviceManagementDTO(PoolDeviceManagementDTO mPoolDeviceManagementDTO)
	{
		this.mPoolDeviceManagementDTO = mPoolDeviceManagementDTO;
	}
}
