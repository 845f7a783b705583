/*
 * Plain holder for one charge reading: the device MAC id, the charge and its timestamp, all null
 * until set.
 */
package com.rv.DTO;

public class ChargeDTO 
{
	private String mMacID=null;
	/**
	 * Stored as a string, so callers must parse it before any numeric comparison.
	 */
	private String mCharge=null;
	private String mTimestamp=null;
	
	public String getmMacID() 
	{
		return mMacID;
	}
	public void setmMacID(String mMacID) 
	{
		this.mMacID = mMacID;
	}
	public String getmCharge()
	{
		return mCharge;
	}
	public void setmCharge(String mCharge)
	{
		this.mCharge = mCharge;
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
