/*
 * Uploads patient data for sharing and, once the server accepts it, records the last row id sent
 * for each patient and subscriber pair. doInBackground posts the caller's upload_data string
 * unchanged. It then re-parses that same string rather than the reply, and calls
 * UpdateUploadedTable for each entry whose patient_data.data array is non-empty. onPostExecute
 * does nothing beyond the base call, so the reply is not inspected there.
 */
package com.rv.AsynchTasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.UtilityManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SharePatientDataAsynchTask extends AsyncTask<Bundle, Integer, String> 
{
	List<NameValuePair> mNameValuePairData = null;
	Bundle mBundleData = null;
	public Context mContext;
	Handler mRefreshHandler = null;
	Message mMessage = null;
	
	public SharePatientDataAsynchTask(Context _mContext, Handler _mHandler)
	{
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(8);
		mRefreshHandler = _mHandler;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
		// The Bundle must carry request_type and upload_data; upload_data must be a JSON array of
		// objects with patient_id, subscriber_number, and a patient_data object holding data and
		// last_row_id.
		mBundleData = mBundle[0];
		String mResult = null;
		
		if(NetworkManager.CheckInternet(mContext) == true)
		{
			mNameValuePairData.add(new BasicNameValuePair("request_type", mBundleData.getString("request_type").toString()));
			mNameValuePairData.add(new BasicNameValuePair("account_id", SmartDeviceBaseApplication.GetAccountID()));
			mNameValuePairData.add(new BasicNameValuePair("upload_data", mBundleData.getString("upload_data")));
			mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp().trim()));
			
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url, mNameValuePairData);
			
			if(UtilityManager.GetServerResponseStatus(mResult) == true)
			{
				JSONParser mJSONParser = new JSONParser();
				JSONArray mJSONArray = null;
				
				try
				{
					// Parses the outgoing payload, not the server reply, so the rows marked as
					// uploaded are exactly those that were sent.
					Object mObject = mJSONParser.parse(mBundleData.get("upload_data").toString());
					mJSONArray = (JSONArray) mObject;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				for(int i=0; i<mJSONArray.size(); i++)
				{
					JSONObject mPatientDataTemp = (JSONObject) mJSONArray.get(i);
					JSONObject mRowIDJSONObject = (JSONObject) mPatientDataTemp.get("patient_data");
					JSONArray mTempJSONArray = (JSONArray) mRowIDJSONObject.get("data");
					
					// An entry with an empty data array sent no new readings, so its uploaded
					// marker is left unchanged.
					if(mTempJSONArray.size()>0)
					{
						UpdateUploadedTable(mPatientDataTemp.get("patient_id").toString(), mPatientDataTemp.get("subscriber_number").toString(), mRowIDJSONObject.get("last_row_id").toString());
					}
				}
			}
		}
		return mResult;
	}
	
	/**
	 * Deletes any row for the patient and subscriber pair, then inserts the new row_id with a
	 * fresh timestamp, so this method leaves one row per pair. Single quotes are doubled in the
	 * where clause only; ContentValues takes the raw values.
	 */
	public void UpdateUploadedTable(String mPatientID, String mSubscriberNumber, String mRowID)
	{
		String mWhere = "patient_id = '" + mPatientID.replace("'", "''") + "' and subscriber_number = '" + mSubscriberNumber.replace("'", "''") + "'";
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("uploaded", mWhere);
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("patient_id", mPatientID);
		mContentValues.put("subscriber_number", mSubscriberNumber);
		mContentValues.put("row_id", mRowID);
		mContentValues.put("timestamp", NetworkManager.GetTimeStamp());
		SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("uploaded", mContentValues);
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
	}
}
