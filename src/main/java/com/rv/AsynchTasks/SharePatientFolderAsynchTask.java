/*
 * Shares one patient's body temperature with a phone number through the server, showing a progress
 * dialog while the post runs and a toast with the outcome. onPreExecute creates and shows the
 * dialog on the caller's context, and doInBackground posts the bundle fields. onPostExecute sorts
 * the reply into a numeric outcome code, dismisses the dialog, and shows the matching message. The
 * outcome is reported only while the dialog is still showing; because the dialog is cancelable, a
 * user who dismisses it sees no message.
 */
package com.rv.AsynchTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

public class SharePatientFolderAsynchTask extends AsyncTask<Bundle, Integer, String> 
{
	List<NameValuePair> mNameValuePairData = null;
	Bundle mBundleData = null;
	public Context mContext;
	public ProgressDialog mProgressDialog;
	Handler mRefreshHandler = null;
	Message mMessage = null;
	
	public SharePatientFolderAsynchTask(Context _mContext, Handler _mHandler)
	{
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(8);
		mRefreshHandler = _mHandler;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext, 0);
		mProgressDialog.setMessage("Sharing, please wait ...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
		// The Bundle must hold request_type, patient_id, phone_number and body_temp, and each of
		// them is dereferenced.
		mBundleData = mBundle[0];
		// Stays null when CheckInternet fails, which onPostExecute reports as no response.
		String mResult = null;
		
		if(NetworkManager.CheckInternet(mContext) == true)
		{
			mNameValuePairData.add(new BasicNameValuePair("request_type", mBundleData.getString("request_type").toString()));
			mNameValuePairData.add(new BasicNameValuePair("account_id", SmartDeviceBaseApplication.GetAccountID()));
			mNameValuePairData.add(new BasicNameValuePair("patient_id", mBundleData.getString("patient_id").toString()));
			mNameValuePairData.add(new BasicNameValuePair("phone_number", mBundleData.getString("phone_number").toString()));
			mNameValuePairData.add(new BasicNameValuePair("body_temp", mBundleData.getString("body_temp").toString()));
			mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp()));
			
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url, mNameValuePairData);
		}
		return mResult;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		JSONParser mJSONParser = new JSONParser();
		JSONObject mJSONObject = null;
		// Outcome codes: 1 means a reply that could not be parsed as a JSON object, 2 an empty or
		// missing reply, 3 success true, and 4 success false; 0 means none of these, and the
		// switch then shows nothing.
		int mServerCommandCode = 0;
        
        try
        {
        	Object mObject = mJSONParser.parse(result);
        	mJSONObject = (JSONObject) mObject;
        }
        catch(Exception e)
        {
        	mServerCommandCode = 1;
        	e.printStackTrace();
        }
        
        // The dialog is tested before anything else, so a dialog the user dismissed suppresses
        // every message.
        if(mProgressDialog.isShowing() == true)
        {
        	// Code 1 is kept only for a non-empty reply, so a null or empty reply is reported as
        	// no response even if parsing also failed.
        	if(mServerCommandCode == 1 && result != null && !result.equals(""))
        	{
        		//Exception (JSON object)
        	}
        	else if(result == null || result.equals("") || result.equals(null))
        	{
        		//No response (Null result)
        		mServerCommandCode = 2;
        	}
        	else
        	{
        		// A success value other than true or false leaves the code at 0, so no toast
        		// appears.
        		if(mJSONObject.get("success").toString().equals("true"))
        		{
        			//Successful response
        			mServerCommandCode = 3;
        		}
        		
        		if(mJSONObject.get("success").toString().equals("false"))
        		{
        			//False from server (http_message value)
        			mServerCommandCode = 4;
        		}
        	}
        	
        	// Dismissed before the toast so the message is not hidden behind the dialog.
        	mProgressDialog.dismiss();
        	
        	switch(mServerCommandCode)
        	{
	        	case 1:
	        		ToastManager.CustomToast(mContext, "Server error, contact helpdesk");
	        		break;
	        		
	        	case 2:
	        		ToastManager.CustomToast(mContext, "No response from server");
	        		break;
	        		
	        	case 3:
	        		ToastManager.ToastMessage("Successfully completed action");
	        		break;
	        		
	        	case 4:
	        		// Shows the server's http_message text as it is.
	        		ToastManager.CustomToast(mContext, mJSONObject.get("http_message").toString());
	        		break;
        	}
        }
	}
}
