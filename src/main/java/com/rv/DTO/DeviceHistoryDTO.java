/*
 * Plain holder for one device history entry: MAC id, timestamp and active flag, all strings. Each
 * stays null until its setter is called, and getters return the stored value unchanged.
 */
package com.rv.DTO;

public class DeviceHistoryDTO 
{
	private String mMacID=null;
	private String mTimestamp=null;
	private String mActive=null;
	
	
	public String getmMacID() {
		return mMacID;
	}
	public void setmMacID(String mMacID) {
		this.mMacID = mMacID;
	}
	public String getmTimestamp() {
		return mTimestamp;
	}
	public void setmTimestamp(String mTimestamp) {
		this.mTimestamp = mTimestamp;
	}
	public String getmActive() {
		return mActive;
	}
	public void setmActive(String mActive) {
		this.mActive = mActive;
	}
}
