/*
 * Handles a JSON push message according to its action_code. For NEW_DATA it records the patient in
 * the downloaded table once, then sends every downloaded row, tagged with the account id, as
 * request 114 through RetriveNewDataAsynchTask. For REMOTE_ALERT it starts
 * RequestNewDataAsynchTask. When remote sound alerts are "1" and the patient is found in
 * shared_patient_table, it also speaks an alert and shows a notification. Text that fails to parse
 * or is not a JSON object, and any other code, only prints the exception or does nothing.
 */
package com.rv.Parser;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.rv.AsynchTasks.RequestNewDataAsynchTask;
import com.rv.AsynchTasks.RetriveNewDataAsynchTask;
import com.rv.Contants.ActionCodes;
import com.rv.Managers.NetworkManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NotificationParser {

	public static void Parse(String mData){
	   JSONParser mJSONParser=new JSONParser();
	   Object mObject;
	   // 0 = parsed, 1 = parse failed
	   int mResultCode=0;
	   JSONObject mJSONObject=null;
	   try {
		   mObject=mJSONParser.parse(mData);
		   mJSONObject=(JSONObject) mObject;
	   } catch (Exception e) {
		mResultCode=1;
		e.printStackTrace();
	   }
	   if(mResultCode==0){
		   // action_code must be present: json-simple returns integers as Long, and unboxing a
		   // missing value throws NullPointerException.
		   long mActionCode=(Long)mJSONObject.get("action_code");
		   switch ((int)mActionCode) {
		case ActionCodes.NEW_DATA:
			String mPatientID = (String)mJSONObject.get("patient_id");
			String mSQL="select * from downloaded where patient_id = '"+EscapeSQLValue(mPatientID)+"'"+";";
			Cursor mCursor=SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
			// This path keeps at most one downloaded row per patient_id, so a repeated
			// notification keeps the first timestamp.
			if(mCursor!=null && mCursor.getCount()>0){
				//do nothing
			}else{
				//insert into db
			   ContentValues mValues=new ContentValues();
			   mValues.put("patient_id", mPatientID);
			   mValues.put("timestamp", NetworkManager.GetTimeStamp());
			   SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("downloaded", mValues);
			}
			
			//retrieve call
			String mNewDataSQL="select * from downloaded;";
			Cursor mNewDataCursor=SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mNewDataSQL);
			boolean mSend=false;
			JSONArray mJSONArray=new JSONArray();
			// Every downloaded row is sent, not only the one just added; mSend stays false only
			// when the query returns null or no rows.
			if(mNewDataCursor!=null && mNewDataCursor.getCount()>0){
				mSend=true;
				mNewDataCursor.moveToFirst();
				for(int i=0;i<mNewDataCursor.getCount();i++){
					
					JSONObject mTempJSONObject=new JSONObject();
					mTempJSONObject.put("patient_id",mNewDataCursor.getString(mNewDataCursor.getColumnIndex("patient_id")));
					mTempJSONObject.put("row_id",mNewDataCursor.getString(mNewDataCursor.getColumnIndex("row_id")));
					mTempJSONObject.put("account_id",SmartDeviceBaseApplication.GetAccountID());
					mJSONArray.add(mTempJSONObject);
					mNewDataCursor.moveToNext();
				}
			}
			if(mSend){
			  Bundle mBundle=new Bundle();
			  mBundle.putString("request_type", "114");
			  mBundle.putString("requested_data", mJSONArray.toJSONString());
			  RetriveNewDataAsynchTask mRetriveNewDataAsynchTask=new RetriveNewDataAsynchTask(
						SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), null);
			  mRetriveNewDataAsynchTask.execute(mBundle);	
			}else{
				//do nothing as no info found.
			}
			
			break;
		case ActionCodes.REMOTE_ALERT:
			Bundle mAlertBundle=new Bundle();
			mAlertBundle.putString("request_type", "114");
			RequestNewDataAsynchTask mRequestNewDataAsynchTask=new RequestNewDataAsynchTask(
					SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), null);
			mRequestNewDataAsynchTask.execute(mAlertBundle);
			// The data request starts whether or not the name lookup succeeds; the spoken alert
			// and the notification need both the "1" setting and exactly one matching shared
			// patient.
			String mName=GetPatientNameFromSharedPatientsTable((String) mJSONObject.get("patient_id"));
			if(SmartDeviceBaseApplication.GetRemoteSoundAlerts().equals("1") 
					&& mName!=null){
				String mMessage=mName+" has crossed the limits!!";
				SmartDeviceBaseApplication.GetTextToSpeechManager().AlertLimitsCrossed();
				SmartDeviceBaseApplication.GetCustomNotificationManager()
				.ShowNotification(R.drawable.rv_logo, "Therm O Trak Alert", mMessage);
			}
			break;
		default:
			break;
		}
	   }
	}
	
	/**
	 * Returns the name only when exactly one row matches; it returns null for a null id, no match,
	 * several matches or a null cursor. The cursor is closed only on the match path.
	 */
	public static String GetPatientNameFromSharedPatientsTable(String mPatientID) {
		String mSQL="";
		String mName=null;
		if(mPatientID!=null){
		     mSQL="select * from shared_patient_table where patient_id = '"+EscapeSQLValue(mPatientID)+"'"+";";
		     Cursor mCursor=SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		     if(mCursor!=null && mCursor.getCount()==1){
		    	 mCursor.moveToFirst();
		    	 mName=mCursor.getString(mCursor.getColumnIndex("name"));
		    	 mCursor.close();
		     }
		}
		return mName;
		
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String EscapeSQLValue(String mValue) {
		return mValue == null ? null : mValue.replace("'", "''");
	}
}
