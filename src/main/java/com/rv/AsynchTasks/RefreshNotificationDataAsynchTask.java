/*
 * Runs the same refresh request as RefreshAsynchTask, but without a progress dialog or handler. On
 * success it stores the reply, saves a new last-updated timestamp, starts
 * RefreshBackgroundAsynchTask with the same Bundle, and then fetches one patient with
 * RetrieveSinglePatientAsynchTask. The message text and patient id given to the constructor are
 * used only for that last request. Other outcomes are reported by toast.
 */
package com.rv.AsynchTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.Parser.TableParser;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RefreshNotificationDataAsynchTask extends AsyncTask<Bundle, Integer, String>
{
	public Context			mContext;
	
	List<NameValuePair>		mNameValuePairData = null;
	Bundle					mBundleData = null;
	/**
	 * A plain string handed unchanged to RetrieveSinglePatientAsynchTask, not a Handler Message as
	 * in the other tasks.
	 */
	String                  mMessage = null;
	String                  mPatientID =null;
	public RefreshNotificationDataAsynchTask(Context _mContext,String _mMessage,String _mPatientID)
	{
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(8);
		mMessage = _mMessage;
		mPatientID = _mPatientID;
	}
	
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
	
		// Stays null without a connection, which onPostExecute reports as no response from server.
		String mResult = null;
		
		
		mBundleData = mBundle[0];
		
		
		if (NetworkManager.CheckInternet(mContext))
		{
			// Server Command
			mNameValuePairData.add(new BasicNameValuePair("request_type", mBundleData.getString( "request_type" ).toString()));
		
			//Requested IDs
			mNameValuePairData.add(new BasicNameValuePair("requested_ids", mBundleData.getString( "requested_ids" ).toString()));
		
			//Account ID
			mNameValuePairData.add(new BasicNameValuePair("account_id", SmartDeviceBaseApplication.GetAccountID()));
		
			//Request timestamp
			mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp()));
			
			//Last Updated Timestamp
			mNameValuePairData.add(new BasicNameValuePair("last_updated", SmartDeviceBaseApplication.GetLastUpdatedTimestamp()));
		
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url,mNameValuePairData);
		}
		
		
		return mResult;
	}
	
	@Override 
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		JSONParser 		mJSONParser = new JSONParser();
		JSONObject 		mJSONObject = null;
		Object 			mObject = null;
		
		int 			mServerCommandCode = 0;

		try
		{
			mObject = mJSONParser.parse(result);
			mJSONObject = (JSONObject)mObject;
		}
		catch (Exception e)
		{
			mServerCommandCode = 1;
			e.printStackTrace();
		}
		
		// A parse error of a non-empty reply keeps its code
		if(mServerCommandCode != 1 || result == null || result.equals(""))
		{
			// No dialog check gates this method, unlike RefreshAsynchTask, so every reply is acted
			// on.
			if ((result == null) || (result.equals("")) || (result.equals(null)))
			{
				mServerCommandCode = 2;
			}
			else
			{
				// A success value other than "true" or "false" keeps code 0, and nothing is shown.
				if (mJSONObject.get("success").toString().equals("true"))
				{
					mServerCommandCode = 3;
				}
				
				if (mJSONObject.get("success").toString().equals("false"))
				{
					mServerCommandCode = 4;
				}
			}
		}

		
		switch(mServerCommandCode)
		{
			case 1:
				ToastManager.CustomToast(mContext, "Server error, contact helpdesk");
				break;
			case 2:
				ToastManager.CustomToast(mContext, "No response from server");
				break;
			case 3:
				//Parse and store the refreshed data
				TableParser.RefreshReqParser(result);
				
				
				//Save the timestamp of the refresh
				SmartDeviceBaseApplication.SetLastUpdatedTimestamp(NetworkManager.GetTimeStamp());
				
				
				//Follow-up request for the same ids in the background
				RefreshBackgroundAsynchTask mRefreshBackgroundAsynchTask = new RefreshBackgroundAsynchTask(mContext);
				mRefreshBackgroundAsynchTask.execute(mBundleData);
				
				// The single-patient request uses fixed request type "111" and the constructor's
				// patient id, not an id from the Bundle. It is started right after the background
				// task, and neither is awaited.
				Bundle mRequestBundle = new Bundle();
				mRequestBundle.putString("request_type", "111");
				mRequestBundle.putString("patient_id",mPatientID);
				
				RetrieveSinglePatientAsynchTask mRetrieveSinglePatientAsynchTask = new RetrieveSinglePatientAsynchTask(mContext,mMessage);
				mRetrieveSinglePatientAsynchTask.execute(mRequestBundle);
				
				
				break;
			case 4:
				// Code 4 shows the server's http_message for a refused request.
				ToastManager.CustomToast(mContext, mJSONObject.get("http_message").toString());
				break;
			default:
				break;
		}
		
	}
	

}
