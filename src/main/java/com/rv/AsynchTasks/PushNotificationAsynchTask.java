/*
 * Posts a user registration to the server on a worker thread, with username, password, first and
 * last name, the handset MAC address and a timestamp, then toasts the outcome. The caller passes
 * one JSONArray whose first four elements are single-field JSON objects read by index. The reply
 * is handled only while the registration progress dialog is still up, so cancelling the dialog
 * also suppresses any message.
 */
package com.rv.AsynchTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PushNotificationAsynchTask extends AsyncTask<JSONArray, Integer, String>
{
	public ProgressDialog  	mRegisterProgressDialog;
	public Context 			mRegisterContext;
	
	public PushNotificationAsynchTask(Context mCtx)
	{
		mRegisterContext = mCtx;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mRegisterProgressDialog = new ProgressDialog(mRegisterContext, 0);
		mRegisterProgressDialog.setMessage("Registering, please wait ...");
		mRegisterProgressDialog.setCancelable(true);
		mRegisterProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(JSONArray ... mRegistrationFormData) 
	{
		String 			mResult = "";
		JSONArray 		mJsonArrayData;
		
		String          mTimestamp;
		
		// Only the first array passed to execute is used.
		mJsonArrayData = mRegistrationFormData[0];
		
		
		if (NetworkManager.CheckInternet(mRegisterContext))
		{
			// Index order matters: element 0 must carry "username", 1 "password", 2 "firstname"
			// and 3 "lastname", each under its own key.
			List<NameValuePair> mRegistrationNameValuePairs = new ArrayList<NameValuePair>(4);
			
			//Registration form fields
			JSONObject mJsonUsername 	= (JSONObject)(mJsonArrayData.get(0));
			JSONObject mJsonPassword 	= (JSONObject)(mJsonArrayData.get(1));
			JSONObject mJsonFirstname	= (JSONObject)(mJsonArrayData.get(2));
			JSONObject mJsonLastname	= (JSONObject)(mJsonArrayData.get(3));
			
			mRegistrationNameValuePairs.add(new BasicNameValuePair("username", mJsonUsername.get("username").toString()));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("password", mJsonPassword.get("password").toString()));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("firstname", mJsonFirstname.get("firstname").toString()));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("lastname", mJsonLastname.get("lastname").toString()));
			
			//Handset Mac Address
			mRegistrationNameValuePairs.add(new BasicNameValuePair("device_mac_address", NetworkManager.GetMACAddress(mRegisterContext)));
			
			//Request timestamp
			mTimestamp = NetworkManager.GetTimeStamp();
			mRegistrationNameValuePairs.add(new BasicNameValuePair("timestamp", mTimestamp));
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url, mRegistrationNameValuePairs);
			
		}
		// Logs the raw reply, which is the empty string when there was no connection.
		Log.d("ServerResponse", mResult);
		
		return mResult;
	}
	
	@Override 
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		JSONParser 		mParser = new JSONParser();
		Object 			mObject = null;
		
		JSONObject 		mJsonObjectResult = null;
		
		int 			mServerCommandCode = 0;
		
		
		try
		{ 
			// A parse failure sets no code here, so a non-empty unparseable reply ends at code 0
			// and only closes the dialog.
			mObject = mParser.parse(result);
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
		
		mJsonObjectResult = (JSONObject)mObject;
		
		if (mRegisterProgressDialog.isShowing())
		{
			
			// Codes here differ from the other tasks: 1 is success, 2 is a refusal by the server,
			// 3 is an empty reply.
			if ((result == null) || (result.equals("")) || (result.equals(null)))
			{
				mServerCommandCode = 3;
			}
			else if (mJsonObjectResult != null)
			{				
				if (mJsonObjectResult.get("success").toString().equals("true"))
				{
					mServerCommandCode = 1;
				}
				
				if (mJsonObjectResult.get("success").toString().equals("false"))
				{
					mServerCommandCode = 2;
				}
			}
			mRegisterProgressDialog.dismiss();
			//Send Message Based on result
			switch(mServerCommandCode)
			{
				case 1:
					ToastManager.CustomToast(mRegisterContext, "Successfully completed action");
					break;
				case 2:
					// String concatenation turns a missing http_response_msg into the text "null".
					// This task reads http_response_msg, whereas the other tasks read
					// http_message.
					ToastManager.CustomToast(mRegisterContext, mJsonObjectResult.get("http_response_msg") + "");
					break;
				case 3:
					ToastManager.CustomToast(mRegisterContext, "No Connection/Server error occurred");
					break;
				default:
					break;
			}
		}
	}
	
}
