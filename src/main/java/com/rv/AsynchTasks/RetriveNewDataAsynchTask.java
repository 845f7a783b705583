/*
 * Pulls shared patient records from the server in the background, stores them locally, then posts
 * back the list of rows it has downloaded. doInBackground posts the caller's request fields and,
 * on a successful reply, hands the JSON to ParseNewDataResponse. That method walks the nested
 * shared_data arrays and passes each entry's patient_details and patient_data to
 * ParsePatientDetails and ParsePatientData. Each newly stored temperature reading rewrites that
 * patient's row in the downloaded table through UpdateLastDownloadedRowID, and the table is then
 * read back to build the remove_data report. onPostExecute broadcasts a screen-update intent
 * whatever the result string is.
 */
package com.rv.AsynchTasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.UtilityManager;
import com.rv.Parser.TableParser;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RetriveNewDataAsynchTask extends AsyncTask<Bundle, Integer, String> 
{
	/**
	 * Form fields for the POST, shared by both requests in doInBackground; an AsyncTask instance
	 * executes only once, so the list only ever holds the fetch fields and then the report fields.
	 */
	List<NameValuePair> mNameValuePairData = null;
	Bundle mBundleData = null;
	public Context mContext;
	String mMessage = null;
	
	public RetriveNewDataAsynchTask(Context _mContext, String mMsg)
	{
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(12);
		mMessage = mMsg;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
		// Only the first Bundle is read; it must hold request_type and requested_data, and
		// request_type is dereferenced directly.
		mBundleData = mBundle[0];
		// Stays null unless the fetch succeeds and the downloaded table has rows, so onPostExecute
		// receives either the reply to the second post or null.
		String mDeletionResult = null;
		
		if(NetworkManager.CheckInternet(mContext) == true)
		{
			mNameValuePairData.add(new BasicNameValuePair("request_type", mBundleData.getString("request_type").toString()));
			mNameValuePairData.add(new BasicNameValuePair("requested_data", mBundleData.getString("requested_data")));
			mNameValuePairData.add(new BasicNameValuePair("handset_mac_id", NetworkManager.GetMACAddress(mContext)));
			mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp()));
			
			String mResult = NetworkManager.PostData(NetworkConstants.rv_server_url, mNameValuePairData);
			
			// Parsing and the follow-up report happen only when the server marks the reply as
			// successful; otherwise nothing is stored and null is returned.
			if(UtilityManager.GetServerResponseStatus(mResult) == true)
			{	
				ParseNewDataResponse(mResult);
				
				// Cleared so the second post carries only the four report fields and not the fetch
				// fields as well.
				mNameValuePairData.clear();
				
				// Reads every row of downloaded, which holds one row per patient as written by
				// UpdateLastDownloadedRowID, not only the rows touched in this run.
				String mDownloadSQL = "select * from downloaded;";
				Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mDownloadSQL);
				
				if(mCursor != null && mCursor.getCount() > 0)
				{
					// The cursor starts on the first row, and each pass reads and then advances,
					// so getCount bounds the reads; for example, 3 rows give an array of 3
					// objects.
					mCursor.moveToFirst();
					
					JSONObject mTempJSONObject;
					
					JSONArray mJSONArray = new JSONArray();
					
					for(int m=0; m<mCursor.getCount(); m++)
					{
						mTempJSONObject = new JSONObject();
						mTempJSONObject.put("patient_id", mCursor.getString(mCursor.getColumnIndex("patient_id")));
						mTempJSONObject.put("row_id", mCursor.getString(mCursor.getColumnIndex("row_id")));
						// account_id comes from the application rather than the cursor, so every
						// entry carries the current account.
						mTempJSONObject.put("account_id", SmartDeviceBaseApplication.GetAccountID());
						mJSONArray.add(mTempJSONObject);
						
						mCursor.moveToNext();
					}
					
					// Report the downloaded rows back to the server with request type 115
					mNameValuePairData.add(new BasicNameValuePair("request_type", "115"));
					mNameValuePairData.add(new BasicNameValuePair("remove_data", mJSONArray.toJSONString()));
					mNameValuePairData.add(new BasicNameValuePair("handset_mac_id", NetworkManager.GetMACAddress(mContext)));
					mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp()));
					
					mDeletionResult = NetworkManager.PostData(NetworkConstants.rv_server_url, mNameValuePairData);
				}
			}
		}
		return mDeletionResult;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		
		// Sent even when there was no connection or nothing was downloaded, so listeners refresh
		// after every completed run.
		Intent mHomeScreenIntent = new Intent("com.rv.ScreenActivity.BROADCAST_RECEIVER_UPDATE_SCREEN");
		Bundle mBundle = new Bundle();
		mBundle.putString("update", "update_from_notification");
		mBundle.putString("notification_message", "Received update");
		mHomeScreenIntent.putExtras(mBundle);
		SmartDeviceBaseApplication.GetSmartDeviceBaseContext().sendBroadcast(mHomeScreenIntent);
	}
	
	/**
	 * Expects an object whose shared_data is an array of arrays of patient objects, each handled
	 * details first and then data; for example, shared_data [[a,b],[c]] processes a, b, then c. If
	 * parsing fails, mJSONObject stays null and the method stores nothing.
	 */
	public void ParseNewDataResponse(String mData)
	{
		JSONParser mJSONParser = new JSONParser();
        JSONObject mJSONObject = null;
        
        try
        {
        	Object mObject = mJSONParser.parse(mData);
        	mJSONObject = (JSONObject) mObject;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        if(mJSONObject != null)
        {
        	JSONArray mJSONArray = (JSONArray) mJSONObject.get("shared_data");
        
        	if(mJSONArray.size() > 0)
        	{
        		for(int i=0; i<mJSONArray.size(); i++)
        		{
        			JSONArray mTempJSONArray = (JSONArray) mJSONArray.get(i);
        			
        			for(int k=0; k<mTempJSONArray.size(); k++)
        			{
        				JSONObject mPatientJSONObject = (JSONObject) mTempJSONArray.get(k);
        			
        				JSONObject mPatientDetailsJSONObject = (JSONObject) mPatientJSONObject.get("patient_details");
        				ParsePatientDetails(mPatientDetailsJSONObject);
        				
        				JSONObject mPatientDataJSONObject = (JSONObject) mPatientJSONObject.get("patient_data");
        				ParsePatientData(mPatientDataJSONObject);
        			}
        		}
        	}
        }
	}
	
	/**
	 * Replaces the stored copy of a shared patient: any existing row with the same id is deleted,
	 * then a fresh row is added from the JSON fields, so repeated downloads of one patient leave a
	 * single row. Single quotes in the id are doubled to keep the SQL string literal intact.
	 */
	void ParsePatientDetails(JSONObject mJSONObject)
	{
		String mSQL = "select * from shared_patient_table where patient_id = '" + mJSONObject.get("id").toString().replace("'", "''") + "';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if(mCursor != null && mCursor.getCount() > 0)
		{
			String mWhere = "patient_id = '" + mJSONObject.get("id").toString().replace("'", "''") + "'";
			
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("shared_patient_table", mWhere);
			
			mCursor.close();
		}
		
		Bundle mBundle = new Bundle();
		// Each field is checked with get before toString, so absent keys are stored as null rather
		// than failing.
		mBundle.putString("patient_id", mJSONObject.get("id") == null ? null : mJSONObject.get("id").toString());
		mBundle.putString("name", mJSONObject.get("name") == null ? null : mJSONObject.get("name").toString());
		mBundle.putString("age", mJSONObject.get("age") == null ? null : mJSONObject.get("age").toString());
		mBundle.putString("blood_group", mJSONObject.get("blood_group") == null ? null : mJSONObject.get("blood_group").toString());
		mBundle.putString("sex", mJSONObject.get("sex") == null ? null : mJSONObject.get("sex").toString());
		mBundle.putString("phone_number", mJSONObject.get("phone_number") == null ? null : mJSONObject.get("phone_number").toString());
		mBundle.putString("address", mJSONObject.get("address") == null ? null : mJSONObject.get("address").toString());
		mBundle.putString("city", mJSONObject.get("city") == null ? null : mJSONObject.get("city").toString());
		mBundle.putString("state", mJSONObject.get("state") == null ? null : mJSONObject.get("state").toString());
		mBundle.putString("alternative_phone_number", mJSONObject.get("alternative_phone_number") == null ? null : mJSONObject.get("alternative_phone_number").toString());
		mBundle.putString("timestamp", mJSONObject.get("timestamp") == null ? null : mJSONObject.get("timestamp").toString());
		
		TableParser.AddSharedPatientTableParser(mBundle, null);
	}
	
	/**
	 * Inserts a temperature reading only when no row exists for the same patient, timestamp and
	 * current account, so repeated downloads of a reading add it once. Only newly inserted
	 * readings move the downloaded marker.
	 */
	void ParsePatientData(JSONObject mJSONObject)
	{
		String mSQL = "select * from shared_body_temp_log_table where patient_id = '" + mJSONObject.get("patient_id").toString().replace("'", "''") + "' and timestamp = '" + mJSONObject.get("bodytemperature_timestamp").toString().replace("'", "''") + "' and account_id = '" + SmartDeviceBaseApplication.GetAccountID() + "';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		// Reading already stored: the cursor is closed and nothing is written.
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.close();
		}
		else
		{
			Bundle mBundle = new Bundle();
			
			mBundle.putString("patient_id", mJSONObject.get("patient_id").toString());
			mBundle.putString("account_id", SmartDeviceBaseApplication.GetAccountID());
			mBundle.putString("body_temp", mJSONObject.get("bodytemperature").toString());
			mBundle.putString("timestamp", mJSONObject.get("bodytemperature_timestamp").toString());
			mBundle.putString("row_id", mJSONObject.get("row_id").toString());
			
			TableParser.AddSharedBodyTempValues(mBundle, null);
					
			UpdateLastDownloadedRowID(mJSONObject);
		}
	}
	
	/**
	 * Keeps one downloaded row per patient by deleting the old row and inserting the latest row_id
	 * with the current timestamp; readings are handled in reply order, so the last new one listed
	 * for a patient wins.
	 */
	void UpdateLastDownloadedRowID(JSONObject mJSONObject)
	{
		String mWhere = "patient_id = '" + mJSONObject.get("patient_id").toString().replace("'", "''") + "'";
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("downloaded", mWhere);
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("patient_id", mJSONObject.get("patient_id").toString());
		mContentValues.put("row_id", mJSONObject.get("row_id").toString());
		mContentValues.put("timestamp", NetworkManager.GetTimeStamp());
		SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("downloaded", mContentValues);
	}
}
