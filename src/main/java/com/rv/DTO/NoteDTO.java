/*
 * Holds one note with its patient id, doctor id, text, timestamp and row id, all strings that stay
 * null until set.
 */
package com.rv.DTO;

public class NoteDTO 
{
	private String mPatientID=null;
	private String mDoctorID=null;
	private String mNote=null;
	private String mTimestamp=null;
	/**
	 * The row id is kept as text and no conversion is done, so a caller needing a number must
	 * parse it.
	 */
	private String mRowID=null;
	
	
	public String getmRowID()
	{
		return mRowID;
	}
	public void setmRowID(String mRowID) 
	{
		this.mRowID = mRowID;
	}
	public String getmPatientID() 
	{
		return mPatientID;
	}
	public void setmPatientID(String mPatientID) 
	{
		this.mPatientID = mPatientID;
	}
	public String getmDoctorID() 
	{
		return mDoctorID;
	}
	public void setmDoctorID(String mDoctorID) 
	{
		this.mDoctorID = mDoctorID;
	}
	public String getmNote() 
	{
		return mNote;
	}
	public void setmNote(String mNote) 
	{
		this.mNote = mNote;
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
