/*
 * Decodes a sensor advertisement into home-screen values. A byte 0x13 marks the payload, whose
 * first six bytes give heart rate, raw temperature and battery level as big-endian unsigned pairs.
 * The raw temperature is mapped to Fahrenheit through two parallel string-array resources.
 */
package com.rv.Parser;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.rv.Managers.NetworkManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

public class ScanRecordParser {
    /**
     * Added to the raw temperature before the table lookup, shifting it down by 20.
     */
    static int offset=-20;
	public static Bundle GetData(byte[] mRecords){
		byte[] mTemp=new byte[7];
		int count=0;
		boolean add=false;
		// From the first 0x13 at index m, mTemp[k] = mRecords[m+1+k] for k 0..6; later 0x13 bytes
		// do not restart the copy because count stays 7.
		for(int i=0;i<mRecords.length-1;i++){
			int j=(char)mRecords[i];
			if(j==0x13){
			  add=true;	
			}
			if(add){
			   if(count<7){
				  mTemp[count]=mRecords[i+1];
			      count++;
			   }else{
			      add=false;
			   }
			}
		}
			
			Log.d("Temp read ",mTemp[2]+""+mTemp[3]);
			int hr=0;
			int body_temp=0;
			int batt_level=0;
			hr=(mTemp[0]<0)?0x100+mTemp[0]:mTemp[0];
			hr<<=0x8;
			hr|=(mTemp[1]<0)?0x100+mTemp[1]:mTemp[1];
			
			body_temp=(mTemp[2]<0)?0x100+mTemp[2]:mTemp[2];
			body_temp<<=0x8;
			body_temp|=(mTemp[3]<0)?0x100+mTemp[3]:mTemp[3];
			batt_level=(mTemp[4]<0)?0x100+mTemp[4]:mTemp[4];
			batt_level<<=0x8;
			batt_level|=(mTemp[5]<0)?0x100+mTemp[5]:mTemp[5];
			Bundle mBundle=new Bundle();
			mBundle.putString("update_homescreen", "update_homescreen");
			mBundle.putString("timestamp", NetworkManager.GetTimeStamp());
			mBundle.putInt("battery_level", batt_level);
			mBundle.putDouble("body_temp", GetFareheitTemperature(body_temp,SmartDeviceBaseApplication.GetSmartDeviceBaseContext()));
			mBundle.putInt("hr", hr);
			return mBundle;
		
	   
	  
	   
	}
	
	/**
	 * Returns the Fahrenheit entry just before the first voltage entry at or above temp - 20. If
	 * entries 10 and 11 were 498 and 505, temp 520 gives index 10. A hit at index 0 or 120 uses
	 * that index itself, and no hit returns 0.
	 */
	public static double GetFareheitTemperature(int temp,Context mContext){
		 String[] mFarenhietHashMap=mContext.getResources().getStringArray(R.array.temperature_voltage_array);
		 String[] mValueFarenhietHashMap=mContext.getResources().getStringArray(R.array.temperature_voltage_farhenhiet_array);
		 boolean found=false;
		 int pos=-1;
		 double value=0;
		 for(int i=0;i<mFarenhietHashMap.length;i++){	
				
				if(offset+temp<=Integer.valueOf(mFarenhietHashMap[i].trim())){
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
						pos=i-1;
						break;
					}
					
				}
				
			}
		 if(pos!=-1){
			 value=Double.valueOf(mValueFarenhietHashMap[pos].trim());
		 }
		 return value;
	}
	
}
