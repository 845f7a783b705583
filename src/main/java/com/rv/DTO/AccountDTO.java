/*
 * Mutable holder for account details: id, auth token, first and last name, phone, email and
 * timestamp. Every field is a string that starts null. Getters return exactly what the setters
 * stored, with no validation or trimming, so callers must handle null for any field not yet set.
 */
package com.rv.DTO;

public class AccountDTO 
{
	private String mAccountID=null;
	private String mAuthToken=null;
	private String mFirstName=null;
	private String mLastName=null;
	private String mPhoneNo=null;
	private String mEmailID=null;
	/**
	 * Kept as text, in whatever format the caller supplies.
	 */
	private String mTimestamp=null;
	
	public String getmAccountID() 
	{
		return mAccountID;
	}
	public void setmAccountID(String mAccountID) 
	{
		this.mAccountID = mAccountID;
	}
	public String getmAuthToken() 
	{
		return mAuthToken;
	}
	public void setmAuthToken(String mAuthToken) 
	{
		this.mAuthToken = mAuthToken;
	}
	
	public String getmFirstName() 
	{
		return mFirstName;
	}
	public void setmFirstName(String mFirstName)
	{
		this.mFirstName = mFirstName;
	}
	public String getmLastName() 
	{
		return mLastName;
	}
	public void setmLastName(String mLastName) 
	{
		this.mLastName = mLastName;
	}
	public String getmPhoneNo() 
	{
		return mPhoneNo;
	}
	public void setmPhoneNo(String mPhoneNo) 
	{
		this.mPhoneNo = mPhoneNo;
	}
	public String getmEmailID() 
	{
		return mEmailID;
	}
	public void setmEmailID(String mEmailID) 
	{
		this.mEmailID = mEmailID;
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
