/*
 * Decodes a tag's advertisement bytes into display strings. GetData and GetPasscodeFromRawData
 * share one scan: the first byte equal to 0xFF starts a copy of ten bytes taken three positions
 * further on, and the last six of these form the passcode. The battery level is the unsigned byte
 * at index 18. The temperature comes from GetFareheitTemperature, which maps the packed value of
 * bytes 7 and 8 through two parallel string-array resources, corrected by an index offset that
 * GetTemperatureOffset derives from bytes 19 and 20 against the same voltage table.
 */
package com.rv.Parser;

import android.os.Bundle;
import android.util.Log;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

public class BluetoothScanRecordParser {

	public static final int OFFSET = 7;
	public static final int CALIBRATED_OFFSET_INDEX = 48;

	public static Bundle GetData(byte[] mRecords) {
		byte[] mTemp = new byte[10];
		char[] mPasscode=new char[6];
		int count = 0;
		int mBatteryLevel = 0;
		boolean add = false;
		// Casting a signed byte to char sign-extends it, so only byte 0xFF becomes 0xFFFF. From
		// the first such marker at index m, mTemp[k] = mRecords[m+3+k] for k 0..9. Once ten bytes
		// are stored, add drops and later markers cannot restart it because count stays 10. A
		// marker near the end leaves the trailing entries zero, since the loop stops at length-3.
		for (int i = 0; i < mRecords.length - 3; i++) {
			int j = (char) mRecords[i];
			if (j < 0) {
				j = 0xFF - j;
			}
			if (j == 0xFFFF) {
				add = true;
			}
			if (add) {
				if (count < 10) {
					mTemp[count] = mRecords[i + 3];
					count++;
				} else {
					add = false;
				}
			}
		}
		// Byte 18 is read as unsigned 0..255, so -56 becomes 200; a record shorter than 19 bytes
		// throws ArrayIndexOutOfBoundsException.
		mBatteryLevel = (char) ((mRecords[18] < 0) ? 0x100 + mRecords[18]
				: mRecords[18]);
		Log.d("Temp read ", mTemp[0] + " : " + mTemp[1]);
		int body_temp = 0;
		// Big-endian unsigned pair: bytes 0x01 and 0xF4 give 500.
		body_temp = (mTemp[0] < 0) ? 0x100 + mTemp[0] : mTemp[0];
		body_temp <<= 0x8;
		body_temp |= (mTemp[1] < 0) ? 0x100 + mTemp[1] : mTemp[1];
		int batt_level = 0;
		batt_level = (mTemp[2] < 0) ? 0x100 + mTemp[2] : mTemp[2];
		batt_level <<= 0x8;
		batt_level |= (mTemp[3] < 0) ? 0x100 + mTemp[3] : mTemp[3];
		
		// Each of the six passcode bytes becomes one char of the passcode string.
		mPasscode[0]=(char) mTemp[4];
		mPasscode[1]=(char) mTemp[5];
		mPasscode[2]=(char) mTemp[6];
		mPasscode[3]=(char) mTemp[7];
		mPasscode[4]=(char) mTemp[8];
		mPasscode[5]=(char) mTemp[9];
		Bundle mBundle = new Bundle();
		mBundle.putString("body_temp",
				"" + GetFareheitTemperature(mRecords));
		mBundle.putString("battery_level", "" + mBatteryLevel);
		mBundle.putString("passcode", new String(mPasscode));
		return mBundle;

	}

	


	public static Bundle GetPasscodeFromRawData(byte[] mRecords) {
		byte[] mTemp = new byte[10];
		char[] mPasscode=new char[6];
		int count = 0;
		int mBatteryLevel = 0;
		boolean add = false;
		for (int i = 0; i < mRecords.length - 3; i++) {
			int j = (char) mRecords[i];
			if (j < 0) {
				j = 0xFF - j;
			}
			if (j == 0xFFFF) {
				add = true;
			}
			if (add) {
				if (count < 10) {
					mTemp[count] = mRecords[i + 3];
					count++;
				} else {
					add = false;
				}
			}
		}
		mBatteryLevel = (char) ((mRecords[18] < 0) ? 0x100 + mRecords[18]
				: mRecords[18]);
		mPasscode[0]=(char) mTemp[4];
		mPasscode[1]=(char) mTemp[5];
		mPasscode[2]=(char) mTemp[6];
		mPasscode[3]=(char) mTemp[7];
		mPasscode[4]=(char) mTemp[8];
		mPasscode[5]=(char) mTemp[9];
		Bundle mBundle = new Bundle();
		mBundle.putString("passcode", new String(mPasscode));
		return mBundle;

	}

	/**
	 * Combines two bytes into an unsigned 16-bit big-endian value; a byte above 0x7F when read as
	 * a char was negative, so 256 is added. Example: 0x01 and (byte)0xF4 = -12 give 256 + 244 =
	 * 500.
	 */
	public static int GetPackedData(byte byte_msb, byte byte_lsb) {
		char char_msb = (char) byte_msb;
		char char_lsb = (char) byte_lsb;
		int data = 0;
		int msb_temp = 0;
		int lsb_temp = 0;
		msb_temp = (char_msb > 0x7F) ? byte_msb + 256 : byte_msb;
		data = msb_temp;
		data <<= 8;
		lsb_temp = (char_lsb > 0x7F) ? byte_lsb + 256 : byte_lsb;
		data |= lsb_temp;
		return data;
	}

	/**
	 * Finds the first index pos whose voltage entry exceeds the packed value of bytes 7 and 8
	 * (every branch just takes i), then reads the Fahrenheit array at pos + offset + 1. For
	 * example, pos 60 with offset -2 gives index 59. When pos is not above |offset| + 2, which
	 * includes pos -1 when no entry exceeds the value, the first Fahrenheit entry is returned.
	 */
	public static double GetFareheitTemperature(byte[] records) {
		String[] mFarenhietHashMap=SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getResources().
									getStringArray(R.array.temperature_voltage_array);
		String[] mValueFarenhietHashMap=SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getResources().
				   getStringArray(R.array.temperature_voltage_farhenhiet_array);
		 boolean found=false;
		 int mPositionOffset=GetTemperatureOffset(records[19],records[20]);
		 int pos=-1;
		for(int i=0;i<mFarenhietHashMap.length;i++){
			
			if(Integer.valueOf(mFarenhietHashMap[i].trim())>GetPackedData(records[7],records[8])){
				found=true;
			}
			if(found){
				if(i==0){
				   pos=0;
				   break;
				}else if(i==120){
				   pos=120;
			       break;
			    
			    }
				else{
					pos=i;
					break;
				}
				
			}
			
		}
		double value;
		int mAbsolutTempOffset=Math.abs(mPositionOffset);
		if(pos>(mAbsolutTempOffset+2)){
			int temp_offset=(pos+mPositionOffset+1);
		    value=Double.valueOf(mValueFarenhietHashMap[temp_offset].trim());
		}
		else{
			value=Double.valueOf(mValueFarenhietHashMap[0].trim());
		}
		return value;
		
				

	}
	
	
	
	
	/**
	 * Returns CALIBRATED_OFFSET_INDEX minus the first index whose voltage entry exceeds the packed
	 * msb/lsb value, so a match at 50 gives -2 and one at 40 gives 8; returns -1 when no entry
	 * exceeds it.
	 */
	public static int GetTemperatureOffset(byte msb, byte lsb) {
		String[] mFarenhietHashMap=SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getResources().
					getStringArray(R.array.temperature_voltage_array);
		 String mValue=GetPackedData(msb, lsb)+"";
		 boolean found=false;
		 int pos=-1;
		 int offset=-1;
		 for(int i=0;i<mFarenhietHashMap.length;i++){	
				
				if(Integer.valueOf(mFarenhietHashMap[i].trim())>Integer.valueOf(mValue)){
					found=true;
				}
				if(found){
					if(i==0){
					   pos=0;
					   break;
					}else if(i==120){
					   pos=120;
				       break;
				    
				    }
					else{
						pos=i;
						break;
					}
					
				}
				
			}
		 if(pos!=-1){
			 offset=CALIBRATED_OFFSET_INDEX-pos;
		 }
		 return offset;
		
	}
	
	

}
