/*
 * Mutable holder for one share entry: a name and a phone number, both null until set, and a
 * selected flag that starts false.
 */
package com.rv.DTO;

public class ShareAccountDTO 
{
	private String mName=null;
	private String mPhoneNumber=null;
	private boolean mSelected=false;
	
	public String getmName() 
	{
		return mName;
	}
	public void setmName(String mName) 
	{
		this.mName = mName;
	}
	public String getmPhoneNumber() 
	{
		return mPhoneNumber;
	}
	public void setmPhoneNumber(String mPhoneNumber) 
	{
		this.mPhoneNumber = mPhoneNumber;
	}
	public boolean ismSelected() 
	{
		return mSelected;
	}
	public void setmSelected(boolean mSelected) 
	{
		this.mSelected = mSelected;
	}
}
