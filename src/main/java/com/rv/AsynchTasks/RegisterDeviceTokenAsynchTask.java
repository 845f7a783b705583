/*
 * Registers this device's push token with the server for the current account, then reports the
 * outcome by toast, with no progress dialog. The caller's Bundle supplies request_type and
 * device_token. The account id comes from SmartDeviceBaseApplication, and os_type is fixed at "1".
 */
package com.rv.AsynchTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RegisterDeviceTokenAsynchTask extends AsyncTask<Bundle, Integer, String>
{
	public Context			mContext;
	
	List<NameValuePair>		mNameValuePairData = null;
	Bundle					mBundleData = null;
	
	
	public RegisterDeviceTokenAsynchTask(Context _mContext)
	{
		mContext = _mContext;
		// 4 is only the initial capacity; five pairs are added, and the list grows to hold them.
		mNameValuePairData = new ArrayList<NameValuePair>(4);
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
			
			// Push device token
			mNameValuePairData.add(new BasicNameValuePair("device_token", mBundleData.getString( "device_token" ).toString()));
			
			// Account id
			mNameValuePairData.add(new BasicNameValuePair("account_id", SmartDeviceBaseApplication.GetAccountID()));
			
			// Platform type
			mNameValuePairData.add(new BasicNameValuePair("os_type", "1"));
			
			// Timestamp
			mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp()));
			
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
			// Code 1 is kept only for a non-empty reply, because the guard below lets null or
			// empty replies be reclassified as code 2.
			mServerCommandCode = 1;
			e.printStackTrace();
		}
		
		
		// A parse error of a non-empty reply keeps its code
		if(mServerCommandCode != 1 || result == null || result.equals(""))
		{
			if ((result == null) || (result.equals("")) || (result.equals(null)))
			{
				mServerCommandCode = 2;
			}
			else
			{
				// A success value other than "true" or "false" leaves code 0, so the switch shows
				// no toast.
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
		
		// Codes are 1 for an unparseable reply, 2 for no reply, 3 for success and 4 for a refusal,
		// which shows the server's http_message.
		switch(mServerCommandCode)
		{
			case 1:
				ToastManager.CustomToast(mContext, "Server error, contact helpdesk");
				break;
			case 2:
				ToastManager.CustomToast(mContext, "No response from server");
				break;
			case 3:
				ToastManager.CustomToast(mContext, "Successfully registered");
				break;
			case 4:
				ToastManager.CustomToast(mContext, mJSONObject.get("http_message").toString());
				break;
			default:
				break;
		}
		
	}
}
