/*
 * Holds the MAC id of one found device, null until set.
 */
package com.rv.DTO;

public class FoundDeviceDTO 
{

	private String mMacID=null;

	public String getmMacID()
	{
		return mMacID;
	}

	public void setmMacID(String mMacID)
	{
		this.mMacID = mMacID;
	}
	
	
}
