/*
 * Serializable record of one patient. It holds identity, contact and address fields, an active
 * flag, temperature limits, a mute flag, a shared flag and the linked Bluetooth device. Every
 * field is set and read through plain getters and setters with no checks, so any string may be
 * null. Because the class is Serializable and holds a BluetoothDeviceDTO, that nested type must
 * stay Serializable too. Otherwise writing a PatientDTO to an object stream fails with
 * NotSerializableException.
 */
package com.rv.DTO;

import java.io.Serializable;

public class PatientDTO implements Serializable
{
	/**
	 * Changing this value makes patients serialized earlier fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String mPatientID=null;
	private String mPatientName=null;
	private String mPatientAge=null;
	private String mPatientBloodGroup=null;
	private String mPatientSex=null;
	private String mPatientPhoneNumber=null;
	private String mPatientAlternativeNumber=null;
	private String mPatientAddress=null;
	private String mPatientCity=null;
	private String mPatientState=null;
	private String mPatientTimestamp=null;
	private String mPatientIsActive=null;
	/**
	 * Both limits are strings, and either may be null, so callers must parse them before comparing
	 * a reading.
	 */
	private String mPatientTempLowerLimit = null;
	private String mPatienTempUpperLimit= null;
	/**
	 * Held by reference: the getter returns this same object, so changes made through it show up
	 * in this patient.
	 */
	private BluetoothDeviceDTO mBluetoothDeviceDTO=null;
	private String mPatienMute=null;
	/**
	 * A primitive, so it defaults to false rather than null, unlike the string fields.
	 */
	private boolean mShared=false;  
	
	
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
	public String getmPatientAge() 
	{
		return mPatientAge;
	}
	public void setmPatientAge(String mPatientAge) 
	{
		this.mPatientAge = mPatientAge;
	}
	public String getmPatientBloodGroup() 
	{
		return mPatientBloodGroup;
	}
	public void setmPatientBloodGroup(String mPatientBloodGroup) 
	{
		this.mPatientBloodGroup = mPatientBloodGroup;
	}
	public String getmPatientSex() 
	{
		return mPatientSex;
	}
	public void setmPatientSex(String mPatientSex) 
	{
		this.mPatientSex = mPatientSex;
	}
	public String getmPatientPhoneNumber() 
	{
		return mPatientPhoneNumber;
	}
	public void setmPatientPhoneNumber(String mPatientPhoneNumber)
	{
		this.mPatientPhoneNumber = mPatientPhoneNumber;
	}
	public String getmPatientAlternativeNumber() 
	{
		return mPatientAlternativeNumber;
	}
	public void setmPatientAlternativeNumber(String mPatientAlternativeNumber)
	{
		this.mPatientAlternativeNumber = mPatientAlternativeNumber;
	}
	public String getmPatientAddress() 
	{
		return mPatientAddress;
	}
	public void setmPatientAddress(String mPatientAddress)
	{
		this.mPatientAddress = mPatientAddress;
	}
	public String getmPatientCity() 
	{
		return mPatientCity;
	}
	public void setmPatientCity(String mPatientCity)
	{
		this.mPatientCity = mPatientCity;
	}
	public String getmPatientState() 
	{
		return mPatientState;
	}
	public void setmPatientState(String mPatientState)
	{
		this.mPatientState = mPatientState;
	}
	public String getmPatientTimestamp() 
	{
		return mPatientTimestamp;
	}
	public void setmPatientTimestamp(String mPatientTimestamp) 
	{
		this.mPatientTimestamp = mPatientTimestamp;
	}
	public BluetoothDeviceDTO getmBluetoothDeviceDTO() 
	{
		return mBluetoothDeviceDTO;
	}
	/**
	 * Assigns the given object directly without copying it; passing null removes the device link.
	 */
	public void setmBluetoothDeviceDTO(BluetoothDeviceDTO mBluetoothDeviceDTO) 
	{
		this.mBluetoothDeviceDTO = mBluetoothDeviceDTO;
	}
	public String getmPatientIsActive() {
		return mPatientIsActive;
	}
	public void setmPatientIsActive(String mPatientIsActive) {
		this.mPatientIsActive = mPatientIsActive;
	}
	public String getmPatientTempLowerLimit() {
		return mPatientTempLowerLimit;
	}
	public void setmPatientTempLowerLimit(String mPatientTempLowerLimit) {
		this.mPatientTempLowerLimit = mPatientTempLowerLimit;
	}
	public String getmPatienTempUpperLimit() {
		return mPatienTempUpperLimit;
	}
	public void setmPatienTempUpperLimit(String mPatienTempUpperLimit) {
		this.mPatienTempUpperLimit = mPatienTempUpperLimit;
	}
	public String getmPatienMute() {
		return mPatienMute;
	}
	public void setmPatienMute(String mPatienMute) {
		this.mPatienMute = mPatienMute;
	}
	public boolean ismShared() 
	{
		return mShared;
	}
	public void setmShared(boolean mShared) 
	{
		this.mShared = mShared;
	}  
	
}
