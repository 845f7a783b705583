/*
 * Serializable holder for one Bluetooth device: its MAC id, the patient id it is linked to and its
 * active flag, all strings that start null.
 */
package com.rv.DTO;

import java.io.Serializable;

public class BluetoothDeviceDTO implements Serializable
{
	/**
	 * Changing this value makes instances serialized earlier fail to read back. PatientDTO
	 * serializes this class as a nested field.
	 */
	private static final long serialVersionUID = 1L;
	private String mBluetoothDeviceMACID=null;
	private String mBluetoothDevicePatientID=null;
	private String mBluetoothDeviceIsActive=null;
	
	public String getmBluetoothDeviceMACID() 
	{
		return mBluetoothDeviceMACID;
	}
	public void setmBluetoothDeviceMACID(String mBluetoothDeviceMACID) 
	{
		this.mBluetoothDeviceMACID = mBluetoothDeviceMACID;
	}
	public String getmBluetoothDevicePatientID() 
	{
		return mBluetoothDevicePatientID;
	}
	public void setmBluetoothDevicePatientID(String mBluetoothDevicePatientID) 
	{
		this.mBluetoothDevicePatientID = mBluetoothDevicePatientID;
	}
	public String getmBluetoothDeviceIsActive() 
	{
		return mBluetoothDeviceIsActive;
	}
	public void setmBluetoothDeviceIsActive(String mBluetoothDeviceIsActive) 
	{
		this.mBluetoothDeviceIsActive = mBluetoothDeviceIsActive;
	} 
}
