/*
 * Holds one subscriber linked to a patient: a local id, the patient id, name, phone, email and
 * timestamp, all strings that start null. Getters return exactly what the setters stored, with no
 * check on phone or email format.
 */
package com.rv.DTO;

public class SubscriberDTO 
{
	/**
	 * Kept separate from the patient id; setting either one never changes the other.
	 */
	private String mLocalSubscriberID=null;
	private String mPatientID=null;
	private String mSubscriberName=null;
	private String mSubscriberPhoneNo=null;
	private String mSubscriberEmail=null;
	private String mTimestamp=null;
	
	public String getmPatientID() 
	{
		return mPatientID;
	}
	public void setmPatientID(String mPatientID) 
	{
		this.mPatientID = mPatientID;
	}
	public String getmSubscriberName() 
	{
		return mSubscriberName;
	}
	public void setmSubscriberName(String mSubscriberName) 
	{
		this.mSubscriberName = mSubscriberName;
	}
	public String getmSubscriberPhoneNo() 
	{
		return mSubscriberPhoneNo;
	}
	public void setmSubscriberPhoneNo(String mSubscriberPhoneNo) 
	{
		this.mSubscriberPhoneNo = mSubscriberPhoneNo;
	}
	public String getmSubscriberEmail() 
	{
		return mSubscriberEmail;
	}
	public void setmSubscriberEmail(String mSubscriberEmail)
	{
		this.mSubscriberEmail = mSubscriberEmail;
	}
	public String getmTimestamp() 
	{
		return mTimestamp;
	}
	public void setmTimestamp(String mTimestamp) 
	{
		this.mTimestamp = mTimestamp;
	}
	public String getmLocalSubscriberID() 
	{
		return mLocalSubscriberID;
	}
	public void setmLocalSubscriberID(String mLocalSubscriberID) 
	{
		this.mLocalSubscriberID = mLocalSubscriberID;
	} 
	
	 
}
